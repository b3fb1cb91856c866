/*
 * Defines the snackbar interface screens use for short messages, and the composition local that
 * hands it down.
 */
package ui.about

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.staticCompositionLocalOf

/** Shows short messages (snackbars) to the user; [SnackbarControllerImpl] is the app's one. */
interface MessageHost {
    fun isVisible(): Boolean

    fun showMessage(
        message: String,
        actionLabel: String? = null,
        withDismissAction: Boolean = false,
        duration: SnackbarDuration = SnackbarDuration.Short,
        onSnackbarResult: (SnackbarResult) -> Unit = {}
    )

    /**
     * High priority only switches the duration to Long; the result callback keeps its no-op
     * default.
     */
    fun showMessageWithDefaults(message: String, actionLabel: String? = null, highPriority: Boolean = false) =
        showMessage(message, actionLabel, duration = if (highPriority) SnackbarDuration.Long else SnackbarDuration.Short)
}

/**
 * Reading it with no provider above throws.
 */
val LocalHostProvider = staticCompositionLocalOf<MessageHost> { error("No MessageHost provided") }
