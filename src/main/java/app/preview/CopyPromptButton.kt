/*
 * Confirm button for the prompt dialog. When the wallpaper has a prompt, it draws a themed Button
 * whose click shows a snackbar with the prompt and sets the shared flag to false.
 */
package app.preview

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ui.about.AppTheme
import app.model.WallpaperDomain
import feedback.SnackbarHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All four values come in through the constructor. flag is the shared Boolean state that
 * launchCopy sets to false.
 */
class CopyPromptButton(
    private val wallpaper : WallpaperDomain,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHost,
    private val flag: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Without a prompt no confirm button is drawn, and the dialog can then only be closed
        // through its dismiss request.
        if (wallpaper.prompt != null) {
            // The label content comes from ImagePreviewSingletons rather than being built here.
            Button(
                onClick = { launchCopy(scope, snackbar, wallpaper, flag) },
                colors = ButtonDefaults.buttonColors(
                    containerColor = AppTheme.colors.primary,
                    contentColor = AppTheme.colors.onPrimary
                ),
                content = ImagePreviewSingletons.copyPromptButtonContent
            )
        }
    }

    private fun launchCopy(
        scope: CoroutineScope,
        snackbar: SnackbarHost,
        wallpaper: WallpaperDomain,
        flag: MutableState<Boolean>
    ) {
        // The snackbar runs in the passed scope, so its lifetime follows that scope and not this
        // button.
        scope.launch {
            // Shows the text "Copied" with the prompt as the second argument.
            snackbar.showSnackbar(
                "Copied",
                wallpaper.prompt
            )
        }
        // This runs as soon as launch returns, not after the snackbar ends, so the flag clears at
        // once.
        flag.value = false
    }

}
