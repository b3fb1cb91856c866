/*
 * Wraps content in Material 3's default dark color scheme and exposes the given app palette to
 * every descendant through LocalAppColors.
 */
package ui.about

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.material.ripple.RippleAlpha

/**
 * Ripple alphas: dragged, focused, hovered, pressed.
 */
val defaultRippleAlpha = RippleAlpha(0.24f, 0.24f, 0.08f, 0.16f)

@Composable
fun AppTheme(
    palette: AppColors = AppTheme.colors,
    content: @Composable () -> Unit
) {
    // The palette is provided inside MaterialTheme, so content sees both the dark scheme and the
    // supplied palette at once.
    MaterialTheme(
        colorScheme = darkColorScheme(),
        content = {
            CompositionLocalProvider(
                LocalAppColors provides palette,
                content = { content() }
            )
        }
    )
}
