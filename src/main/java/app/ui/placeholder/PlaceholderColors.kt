/*
 * Supplies the theme colours for loading placeholders and a Modifier extension that hands them to
 * the placeholder library with a shimmer highlight; the modifier is not composable, so callers
 * read both colours in composition and pass them in.
 */
package app.ui.placeholder

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import io.github.fornewid.placeholder.foundation.PlaceholderHighlight
import io.github.fornewid.placeholder.foundation.placeholder as libraryPlaceholder
import io.github.fornewid.placeholder.foundation.shimmer
import ui.about.AppTheme

/** The loading placeholder's base colour and its shimmer highlight. */
@Composable
fun placeholderColor(): Color = AppTheme.colors.surfaceVariant

@Composable
fun placeholderHighlightColor(): Color = AppTheme.colors.surface

/** A shimmering placeholder over the content while [visible]. */
fun Modifier.placeholder(visible: Boolean, color: Color, highlightColor: Color): Modifier =
    libraryPlaceholder(visible, color, highlight = PlaceholderHighlight.shimmer(highlightColor))
