/*
 * Gives any modifier chain a filled, bordered container look, with optional clipping and padding.
 * The fill color is resolved from the theme once. Corner-based shapes then use the stock
 * background and border modifiers, while other shapes get their fill and stroke drawn by hand from
 * a cached outline.
 */
package ui.about

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.container(
    shape: Shape = RoundedCornerShape(16.dp),
    backgroundColor: Color = Color.Unspecified,
    padding: Dp = 4.dp,
    borderWidth: Dp? = null,
    borderColor: Color? = null,
    clip: Boolean = true,
    opaque: Boolean = true
): Modifier = composed {
    val colorScheme = MaterialTheme.colorScheme
    // An unspecified color falls back to the surface color; otherwise it may be flattened onto the scheme color.
    val normalizedColor = if (backgroundColor == Color.Unspecified) {
        colorScheme.surfaceColorAtElevation(1.dp)
    } else if (opaque) {
        backgroundColor.compositeOver(colorScheme.background)
    } else {
        backgroundColor
    }
    val density = LocalDensity.current

    // Shapes that are not corner based are filled and outlined by hand.
    val outlineModifier = Modifier.drawWithCache {
        val outline = shape.createOutline(size, layoutDirection, density)
        // Fill comes first, then the stroke, then the content, so the border covers the edge of
        // the fill and the content draws on top of both.
        onDrawWithContent {
            drawOutline(outline, normalizedColor)
            val strokeColor = borderColor ?: colorScheme.outlineVariant(0.1f, normalizedColor)
            // Without borderWidth the stroke is 1.dp, the same default the corner-based branch
            // uses.
            val strokeWidth = with(density) { (borderWidth ?: 1.dp).toPx() }
            drawOutline(outline, strokeColor, style = Stroke(width = strokeWidth))
            drawContent()
        }
    }

    val cornerModifier = Modifier
        .background(normalizedColor, shape)
        .border(
            width = borderWidth ?: 1.dp,
            color = borderColor ?: colorScheme.outlineVariant(0.1f, normalizedColor),
            shape = shape
        )

    // Padding comes last so the content is inset inside the border, and a zero or negative value
    // adds no padding modifier.
    this
        .then(if (shape is CornerBasedShape) cornerModifier else outlineModifier)
        .then(if (clip) Modifier.clip(shape) else Modifier)
        .then(if (padding > 0.dp) Modifier.padding(padding) else Modifier)
}
