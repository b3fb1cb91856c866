/*
 * Collects helpers for Compose types. It has shared default constants reachable through companion
 * extensions and readable names for ContentScale and Alignment that never throw. It also has
 * per-axis scale and offset arithmetic, clamping of a point into a rect, and rotation of rects and
 * sizes by multiples of 90 degrees. The remaining functions build compact "AxB" strings.
 * rotateInSpace and rotateSize are meant to be used together: rotating a rect by 90 or 270 also
 * swaps the space it lives in, and rotateSize gives that swapped space.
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

/**
 * The identity scale of 1 on both axes is created on first access and then shared, including
 * through the ScaleFactor.defaultSize companion property.
 */
internal val defaultSize: ScaleFactor by lazy { ScaleFactor(1f, 1f) }
internal val ScaleFactor.Companion.defaultSize: ScaleFactor get() = app.compose.util.defaultSize

/**
 * Builds a uniform scale, so squareSize(2f) scales both axes by 2.
 */
internal fun squareSize(value: Float) = ScaleFactor(
    scaleX = value,
    scaleY = value
)

/**
 * Unlike toContentScale, this never throws: an unmatched ContentScale falls back to a text that
 * embeds its toString.
 */
internal fun ContentScale.name(): String {
    return when (this) {
        ContentScale.FillWidth -> "FillWidth"
        ContentScale.FillHeight -> "FillHeight"
        ContentScale.FillBounds -> "FillBounds"
        ContentScale.Fit -> "Fit"
        ContentScale.Crop -> "Crop"
        ContentScale.Inside -> "Inside"
        ContentScale.None -> "None"
        else -> "Unknown ContentScale: $this"
    }
}

internal fun Alignment.name(): String {
    return when (this) {
        Alignment.TopStart -> "TopStart"
        Alignment.TopCenter -> "TopCenter"
        Alignment.TopEnd -> "TopEnd"
        Alignment.CenterStart -> "CenterStart"
        Alignment.Center -> "Center"
        Alignment.CenterEnd -> "CenterEnd"
        Alignment.BottomStart -> "BottomStart"
        Alignment.BottomCenter -> "BottomCenter"
        Alignment.BottomEnd -> "BottomEnd"
        else -> "Unknown Alignment: $this"
    }
}

/**
 * This pivot sits at fraction (0, 0), the top-left corner. It is created lazily once and shared
 * through TransformOrigin.Zero.
 */
internal val lazyZero: TransformOrigin by lazy { TransformOrigin(0f, 0f) }
internal val TransformOrigin.Companion.Zero: TransformOrigin get() = lazyZero

@Suppress("unused")
internal fun IntSize.isEmpty() = width <= 0 || height <= 0

@Suppress("unused")
internal fun IntSize.isNotEmpty() = width > 0 && height > 0

/**
 * The product is taken axis by axis, so 2x3 times 0.5x2 gives 1x6.
 */
internal operator fun ScaleFactor.times(other: ScaleFactor) = ScaleFactor(
    scaleX = scaleX * other.scaleX,
    scaleY = scaleY * other.scaleY
)

/**
 * Each axis is scaled on its own, so (10, 20) with scale 2x0.5 gives (20, 10).
 */
internal fun Offset.multiplyOffset(other: ScaleFactor) = Offset(
    x = x * other.scaleX,
    y = y * other.scaleY
)

internal fun Offset.coerceOffsetInRect(rect: Rect): Offset {
    // A point inside the rect or on its edge is returned as the same instance. Otherwise each axis
    // is clamped, so (-5, 50) in (0, 0, 100, 40) becomes (0, 40). coerceIn throws if the rect is
    // inverted.
    return if (x < rect.left || x > rect.right || y < rect.top || y > rect.bottom) {
        Offset(
            x = x.coerceIn(
                minimumValue = rect.left,
                maximumValue = rect.right
            ),
            y = y.coerceIn(
                minimumValue = rect.top,
                maximumValue = rect.bottom
            )
        )
    } else {
        this
    }
}

/**
 * Maps this rect, lying in a space of [spaceSize], into the same space rotated by [rotation] degrees.
 */
internal fun IntRect.rotateInSpace(spaceSize: IntSize, rotation: Int): IntRect {
    // Negative multiples of 90 pass this check; any other value throws IllegalArgumentException.
    require(rotation % 90 == 0) {
        "rotation must be a multiple of 90, rotation: $rotation"
    }
    // Kotlin's % keeps the sign of the dividend, so -90 gives -90, which becomes 270 here; 450
    // gives 90.
    var normalizedRotation = rotation % 360
    if (normalizedRotation < 0) {
        normalizedRotation += 360
    }
    return when (normalizedRotation) {
        // A point (x, y) maps to (H - y, x), and the rotated space has the old height as its
        // width. In a 100x200 space, rect (10, 20, 30, 40) becomes (160, 10, 180, 30).
        90 -> IntRect(
            left = spaceSize.height - bottom,
            top = left,
            right = spaceSize.height - top,
            bottom = right
        )

        // Both axes are mirrored inside the unchanged space: in 100x200, (10, 20, 30, 40) becomes
        // (70, 160, 90, 180).
        180 -> IntRect(
            left = spaceSize.width - right,
            top = spaceSize.height - bottom,
            right = spaceSize.width - left,
            bottom = spaceSize.height - top
        )

        // A point (x, y) maps to (y, W - x). In 100x200, (10, 20, 30, 40) becomes (20, 70, 40,
        // 90).
        270 -> IntRect(
            left = top,
            top = spaceSize.width - right,
            right = bottom,
            bottom = spaceSize.width - left
        )

        else -> this
    }
}

/**
 * There is no multiple-of-90 check here: any rotation that is not a multiple of 180 swaps width
 * and height, so 100x200 at 90 or -270 becomes 200x100.
 */
internal fun IntSize.rotateSize(rotation: Int): IntSize {
    val rotateSize = this
    val rotatedWidth = height
    val rotatedHeight = width

    return if (rotation % 180 != 0) {
        IntSize(width = rotatedWidth, height = rotatedHeight)
    } else {
        rotateSize
    }
}

internal fun pointSizeToString(point: IntOffset): String {
    return "${point.x}x${point.y}"
}

internal fun scaleSizeToString(scale: ScaleFactor): String {
    return "${scale.scaleX.format(digits = 2)}x${scale.scaleY.format(digits = 2)}"
}

internal fun floatSizeToString(size: TransformOrigin): String {
    return "${size.pivotFractionX.format(digits = 2)}x${size.pivotFractionY.format(digits = 2)}"
}

/**
 * An unspecified offset prints as "Unspecified" instead of reading its coordinates.
 */
internal fun offsetToString(offset: Offset): String {
    return if (offset.isSpecified) {
        "${offset.x.format(digits = 2)}x${
            offset.y.format(digits = 2)
        }"
    } else {
        "Unspecified"
    }
}

internal fun intSizeToString(size: IntSize): String {
    return "${size.width}x${size.height}"
}

/**
 * The output looks like "[1x2,3x4]" for left 1, top 2, right 3 and bottom 4.
 */
internal fun IntRect.rectToString(): String {
    return "[${left}x" +
        "$top," +
        "${right}x" +
        "$bottom]"
}
