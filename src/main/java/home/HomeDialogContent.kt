/*
 * Supplies the parts of the home screen's upgrade dialog as small composables. The two buttons
 * take their click handler from the caller and take their colours from AppTheme. The icon, title
 * and text pieces call ComposableSingletons lambdas directly, and none of these functions holds
 * state.
 */
package home

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import ui.about.AppTheme

// The parts of the home screen's upgrade dialog. The buttons are the plain forms of the compiled
// HomeNavigationButtonContent (Upgrade) and HomeDismissButtonContent (Dismiss), which stay out of the build.

@Composable
internal fun DialogConfirmButton(onClick: () -> Unit) = Button(
    onClick,
    colors = ButtonDefaults.buttonColors(AppTheme.colors.background, AppTheme.colors.onSurface),
    content = ComposableSingletons.`lambda-1`
)

/**
 * Only contentColor is set, so the outlined button keeps material3's default container colour,
 * unlike the filled confirm button.
 */
@Composable
internal fun DialogDismissButton(onClick: () -> Unit) = OutlinedButton(
    onClick,
    colors = ButtonDefaults.outlinedButtonColors(contentColor = AppTheme.colors.onSurface),
    content = ComposableSingletons.`lambda-2`
)

@Composable
internal fun DialogIcon() = ComposableSingletons.`lambda-3`()

@Composable
internal fun DialogTitle() = ComposableSingletons.`lambda-4`()

@Composable
internal fun DialogText() = ComposableSingletons.`lambda-5`()
