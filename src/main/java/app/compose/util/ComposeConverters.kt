/*
 * Converts between Compose geometry and layout types and the app.core Compat types, in both
 * directions. Each function copies fields one to one. Only the RectCompat conversion rounds
 * values, and only the IntRectCompat-to-Rect and IntOffset-to-OffsetCompat conversions widen ints
 * to floats. The two Transform converters are built from the per-field converters further down, so
 * changing one of those changes how whole transforms cross over. The ContentScale and Alignment
 * mappings accept only the predefined constants and throw for anything else.
 */
package app.compose.util

import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.ScaleFactor
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import app.compose.transform.Transform
import app.core.geometry.IntOffsetCompat
import app.core.geometry.IntRectCompat
import app.core.geometry.IntSizeCompat
import app.core.geometry.OffsetCompat
import app.core.geometry.RectCompat
import app.core.geometry.ScaleFactorCompat
import app.core.geometry.TransformCompat
import app.core.geometry.TransformOriginCompat
import app.core.geometry.isSpecified
import app.core.layout.AlignmentCompat
import app.core.layout.ContentScaleCompat
import kotlin.math.roundToInt

/**
 * Each float edge is rounded to the nearest int, so left 1.5 becomes 2 and 2.4 becomes 2.
 * roundToInt throws IllegalArgumentException if an edge is NaN.
 */
internal fun RectCompat.toPaddingValues(): IntRect {
    return IntRect(
        left = left.roundToInt(),
        top = top.roundToInt(),
        right = right.roundToInt(),
        bottom = bottom.roundToInt()
    )
}

/**
 * Edges are copied as they are, with no rounding or reordering, so an inverted rect stays
 * inverted.
 */
internal fun IntRect.fromPaddingValues(): IntRectCompat {
    val source = this

    return IntRectCompat(
        left = source.left,
        top = source.top,
        right = source.right,
        bottom = source.bottom
    )
}

/**
 * Rotation is copied as is and the other fields go through the single-value converters below. The
 * offset goes through toSpanSize, so an unspecified Compose offset becomes
 * OffsetCompat.Unspecified and is not turned into numbers.
 */
internal fun Transform.toLayoutParams(): TransformCompat {
    val source = this

    return TransformCompat(
        scale = source.scale.toFloatSize(),
        offset = source.offset.toSpanSize(),
        rotation = source.rotation,
        scaleOrigin = source.scaleOrigin.toColorSize(),
        rotationOrigin = source.rotationOrigin.toColorSize()
    )
}

/**
 * This is the reverse of toLayoutParams, using the matching converters for each field. An
 * unspecified OffsetCompat comes back as Offset.Unspecified.
 */
internal fun TransformCompat.fromLayoutParams(): Transform {
    val source = this

    return Transform(
        scale = source.scale.toDpOffset(),
        offset = source.offset.toOffsetOrUnspecified(),
        rotation = source.rotation,
        scaleOrigin = source.scaleOrigin.toDpSize(),
        rotationOrigin = source.rotationOrigin.toDpSize()
    )
}

/**
 * Each int edge is widened to float, which is exact for magnitudes up to 2^24.
 */
internal fun IntRectCompat.toBorderRect() = Rect(
    left = left.toFloat(),
    top = top.toFloat(),
    right = right.toFloat(),
    bottom = bottom.toFloat()
)

internal fun IntRectCompat.toIntRect(): IntRect {
    val source = this

    return IntRect(
        left = source.left,
        top = source.top,
        right = source.right,
        bottom = source.bottom
    )
}

internal fun TransformOriginCompat.toDpSize() = TransformOrigin(
    pivotFractionX = pivotFractionX,
    pivotFractionY = pivotFractionY
)

internal fun ScaleFactorCompat.toDpOffset() = ScaleFactor(
    scaleX = scaleX,
    scaleY = scaleY
)

/**
 * x and y are read only when the offset is specified; otherwise the Compose Unspecified constant
 * is returned.
 */
internal fun OffsetCompat.toOffsetOrUnspecified() = if (isSpecified) {
    Offset(
        x,
        y
    )
} else {
    Offset.Unspecified
}

internal fun TransformOrigin.toColorSize() = TransformOriginCompat(
    pivotFractionX,
    pivotFractionY
)

internal fun ScaleFactor.toFloatSize() = ScaleFactorCompat(
    scaleX,
    scaleY
)

internal fun IntSize.toIntSizeFromFloat() = IntSizeCompat(
    width,
    height
)

internal fun IntSizeCompat.toRectSize() = IntSize(
    width = width,
    height = height
)

internal fun IntOffset.toPointSize() = IntOffsetCompat(
    x,
    y
)

/**
 * The int coordinates are widened to float, so (3, -4) becomes (3f, -4f).
 */
internal fun IntOffset.toFloatOffset() = OffsetCompat(
    x.toFloat(),
    y.toFloat()
)

internal fun Offset.toSpanSize() = if (isSpecified) {
    OffsetCompat(
        x,
        y
    )
} else {
    OffsetCompat.Unspecified
}

/**
 * The when compares against the predefined ContentScale objects. A FixedScale or custom
 * ContentScale matches no branch and throws IllegalArgumentException.
 */
internal fun ContentScale.toContentScale(): ContentScaleCompat {
    return when (this) {
        ContentScale.Fit -> ContentScaleCompat.Fit
        ContentScale.FillBounds -> ContentScaleCompat.FillBounds
        ContentScale.FillWidth -> ContentScaleCompat.FillWidth
        ContentScale.FillHeight -> ContentScaleCompat.FillHeight
        ContentScale.Crop -> ContentScaleCompat.Crop
        ContentScale.Inside -> ContentScaleCompat.Inside
        ContentScale.None -> ContentScaleCompat.None
        else -> throw IllegalArgumentException("Unsupported ContentScale: $this")
    }
}

/**
 * Only values equal to one of the nine predefined Alignment constants map. Any other Alignment,
 * such as a bias that sits between the corners, throws IllegalArgumentException.
 */
internal fun Alignment.toAlignment(): AlignmentCompat {
    return when (this) {
        Alignment.TopStart -> AlignmentCompat.TopStart
        Alignment.TopCenter -> AlignmentCompat.TopCenter
        Alignment.TopEnd -> AlignmentCompat.TopEnd
        Alignment.CenterStart -> AlignmentCompat.CenterStart
        Alignment.Center -> AlignmentCompat.Center
        Alignment.CenterEnd -> AlignmentCompat.CenterEnd
        Alignment.BottomStart -> AlignmentCompat.BottomStart
        Alignment.BottomCenter -> AlignmentCompat.BottomCenter
        Alignment.BottomEnd -> AlignmentCompat.BottomEnd
        else -> throw IllegalArgumentException("Unsupported Alignment: $this")
    }
}
