package ui.about

import androidx.compose.foundation.border
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.graphics.RectangleShape

/**
 * composed lets the border read AppTheme.colors from the calling composition. An unspecified width
 * becomes 1.dp, an unspecified color becomes the theme border, and a null shape falls back to
 * RectangleShape.
 */
fun Modifier.autoElevatedBorder(
    borderWidth: Dp = Dp.Unspecified,
    shape: Shape? = null,
    color: Color = Color.Unspecified
): Modifier = composed {
    val width = if (borderWidth.isUnspecified) 1.dp else borderWidth
    val borderShape = shape ?: RectangleShape
    border(
        width = width,
        color = if (color == Color.Unspecified) AppTheme.colors.border else color,
        shape = borderShape
    )
}

/*
* Blends a translucent scheme color over the tonally elevated surface color
* */
fun ColorScheme.outlineVariant(
    alpha: Float = .30f,
    color: Color = this@outlineVariant.surfaceColorAtElevation(3.dp)
): Color = this@outlineVariant.outlineVariant.copy(alpha = alpha).compositeOver(color)
