/*
 * Shows an alert dialog for one wallpaper. Its title comes from ImagePreviewSingletons, its body
 * is PromptInfoColumn and its confirm slot is CopyPromptButton, which receives the same flag,
 * scope and snackbar host.
 */
package app.preview

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ui.about.AppTheme
import app.model.WallpaperDomain
import feedback.SnackbarHost
import kotlinx.coroutines.CoroutineScope

/**
 * Info dialog for one wallpaper, with copying and dismissal both clearing the same flag.
 */
class PromptInfoDialog(
    private val flag: MutableState<Boolean>,
    private val wallpaper : WallpaperDomain,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHost
) {

    /**
     * The dialog holds no visibility of its own, so writing false to the caller's state is how it
     * closes.
     */
    private fun dismiss(flag: MutableState<Boolean>) {
        flag.value = false
    }

    @Composable
    operator fun invoke() {
        // Body text is drawn at 80 percent of the current content colour's alpha.
        AlertDialog(
            onDismissRequest = { dismiss(flag) },
            confirmButton = { CopyPromptButton(wallpaper, scope, snackbar, flag)() },
            title = ImagePreviewSingletons.promptModelLabelContent,
            text = { PromptInfoColumn(wallpaper)() },
            shape = MaterialTheme.shapes.large,
            containerColor = AppTheme.colors.surface,
            iconContentColor = LocalContentColor.current,
            titleContentColor = LocalContentColor.current,
            textContentColor = LocalContentColor.current.copy(alpha = 0.8f)
        )
    }
}
