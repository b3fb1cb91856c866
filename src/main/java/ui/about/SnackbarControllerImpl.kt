/*
 * Adapts a SnackbarHostState to MessageHost. showMessage launches a coroutine that waits until the
 * snackbar is dismissed or its action is used, then hands the SnackbarResult to the callback.
 * isVisible reports whether a snackbar is on screen.
 */
package ui.about

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SnackbarControllerImpl(
    private val snackbarHostState: SnackbarHostState,
    private val coroutineScope: CoroutineScope
) : MessageHost {

    override fun isVisible(): Boolean {
        return snackbarHostState.currentSnackbarData != null
    }

    override fun showMessage(
        message: String,
        actionLabel: String?,
        withDismissAction: Boolean,
        duration: SnackbarDuration,
        onSnackbarResult: (SnackbarResult) -> Unit
    ) {
        // showSnackbar suspends, so launching keeps showMessage non-blocking.
        coroutineScope.launch {
            val result = snackbarHostState.showSnackbar(
                message = message,
                actionLabel = actionLabel,
                withDismissAction = withDismissAction,
                duration = duration
            )
            // If the scope is cancelled before the snackbar ends, this callback never runs.
            onSnackbarResult(result)
        }
    }
}
