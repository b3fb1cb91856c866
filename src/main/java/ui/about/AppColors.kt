/*
 * Defines the app's colour roles, one dark palette and the composition local that carries it.
 * Colours flow from LocalAppColors through AppTheme.colors, while AppTheme.colorScheme reads
 * MaterialTheme instead, so the two sources are set separately.
 */
package ui.about

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The app's colour roles, read through [AppTheme.colors]. */
data class AppColors(
    val primary: Color,
    val onPrimary: Color,
    val secondary: Color,
    val onSecondary: Color,
    val secondaryContainer: Color,
    val accent: Color,
    val onAccent: Color,
    val background: Color,
    val onBackground: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val onSurface: Color,
    val cardBackground: Color,
    val outline: Color,
    val border: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val linkText: Color,
    val buttonContainer: Color,
    val onButtonContainer: Color,
    val icon: Color,
    val progress: Color,
    val content: Color,
)

/** The app is dark-only: these are its colours wherever no palette is provided. */
val defaultDarkColors = AppColors(
    primary = Color(0xFF8B7CFF),
    onPrimary = Color.White,
    secondary = Color(0xFF3A3550),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFF2A2638),
    accent = Color(0xFFFFC83D),
    onAccent = Color.Black,
    background = Color(0xFF0E0E12),
    onBackground = Color.White,
    surface = Color(0xFF1A1A21),
    surfaceVariant = Color(0xFF24242D),
    onSurface = Color.White,
    cardBackground = Color(0xFF202028),
    outline = Color(0xFF4A4A57),
    border = Color(0xFF33333D),
    textPrimary = Color.White,
    textSecondary = Color(0xFFB4B4C0),
    linkText = Color(0xFF9FB8FF),
    buttonContainer = Color(0xFF8B7CFF),
    onButtonContainer = Color.White,
    icon = Color(0xFFE6E6EE),
    progress = Color(0xFF8B7CFF),
    content = Color(0xFFE6E6EE),
)

/**
 * A static local: without a provider, readers get defaultDarkColors. Providing a different
 * AppColors recomposes everything below the provider, not only the places that read it.
 */
val LocalAppColors = staticCompositionLocalOf { defaultDarkColors }

object AppTheme {
    val colors: AppColors
        @Composable @ReadOnlyComposable get() = LocalAppColors.current

    /**
     * colorScheme follows whichever MaterialTheme wraps the caller, not LocalAppColors.
     */
    val colorScheme: ColorScheme
        @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme
}
