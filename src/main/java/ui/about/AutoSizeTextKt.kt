/*
 * Renders text that shrinks its own font until it fits, and keeps it invisible while it still
 * overflows. Each layout result feeds back into a remembered font size, which triggers another
 * layout. This repeats until one pass reports no visual overflow and the draw flag opens.
 */
package ui.about

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

@Composable
fun AutoSizeText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colors.textPrimary,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = LocalTextStyle.current.fontFamily ?: FontFamily.Default,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = 1,
    minLines: Int = 1,
    style: TextStyle = LocalTextStyle.current
) {
    // Keyed on style, so a new style restarts shrinking from its original size, while a new text
    // alone keeps the already shrunken size.
    var textStyle by remember(style) { mutableStateOf(style) }
    // Track whether the text should be drawn
    var shouldDraw by remember(minLines) { mutableStateOf(false) }

    Text(
        text = text,
        modifier = modifier.drawWithContent {
            // Skipping drawContent hides the overflowing intermediate sizes, but layout still
            // runs, so space is reserved while shrinking.
            if (shouldDraw) {
                drawContent()
            }
        },
        color = color,
        fontSize = textStyle.fontSize,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        // Shrinks the font by 10% per layout pass until the text fits, then lets it draw
        onTextLayout = { result ->
            if (result.hasVisualOverflow) {
                // For example, 20.sp overflowing becomes 18.sp, then 16.2.sp, each change
                // recomposing Text and producing a new layout callback.
                textStyle = textStyle.copy(
                    fontSize = textStyle.fontSize * 0.9
                )
            } else {
                // Once set, the flag stays true for this minLines value, even if later text
                // overflows again, because only a change of minLines resets it.
                shouldDraw = true
            }
        },
        style = style
    )
}
