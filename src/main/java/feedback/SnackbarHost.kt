/*
 * Defines a suspend callback that optionally copies text and then shows a message, and builds it
 * in composition from the current clipboard and message host.
 */
package feedback

import android.content.ClipData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import ui.about.LocalHostProvider

/** Copies a text (when given) to the clipboard and confirms it with a message; the prompt sheet's "Copy Prompt". */
fun interface SnackbarHost {
    suspend fun showSnackbar(message: String, copyText: String?)
}

/** The host over the system clipboard and the app's message host. */
@Composable
fun rememberSnackbarHost(): SnackbarHost {
    val clipboard = LocalClipboard.current
    val messageHost = LocalHostProvider.current
    // Keyed on both, so a new clipboard or host yields a new SnackbarHost, while the same pair
    // reuses one instance.
    return remember(clipboard, messageHost) {
        SnackbarHost { message, copyText ->
            if (copyText != null) clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("prompt", copyText)))
            messageHost.showMessage(message)
        }
    }
}
