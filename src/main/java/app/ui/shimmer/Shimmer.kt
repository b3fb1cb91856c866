/*
 * Shimmer-named aliases that forward to the placeholder colours and modifier, so shimmer callers
 * get exactly the placeholder look.
 */
package app.ui.shimmer

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.placeholder.placeholder
import app.ui.placeholder.placeholderColor
import app.ui.placeholder.placeholderHighlightColor

@Composable
fun shimmerBaseColor(): Color = placeholderColor()

@Composable
fun shimmerHighlightColor(): Color = placeholderHighlightColor()

fun Modifier.shimmer(visible: Boolean, color: Color, highlightColor: Color): Modifier = placeholder(visible, color, highlightColor)
