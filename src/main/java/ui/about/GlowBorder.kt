package ui.about

import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

/** A [width] border in [color]; with a [glowColor] the border takes that colour and glows [blur] around the shape. */
fun Modifier.glowBorder(shape: Shape, color: Color, blur: Dp, width: Dp, glowColor: Color?): Modifier =
    (if (glowColor != null) shadow(blur, shape, clip = false, ambientColor = glowColor, spotColor = glowColor) else this)
        .border(width, glowColor ?: color, shape)
