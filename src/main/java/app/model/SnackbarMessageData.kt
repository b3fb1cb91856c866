/*
 * Carries everything one snackbar needs: its text, message type, an optional action label, whether
 * a dismiss action is shown, how long it stays, and a callback that receives the SnackbarResult.
 */
package app.model

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult

data class SnackbarMessageData(
    val userMessage: String,
    val messageType: SnackbarMessageType,
    val actionLabelMessage: String?,
    val withDismissAction: Boolean,
    val duration: SnackbarDuration,
    val onSnackbarResult: (SnackbarResult) -> Unit,
) {
    companion object {
        /**
         * Passes each argument unchanged to the primary constructor, so it gives the same value as
         * calling the constructor with named arguments.
         */
        fun create(
            userMessage: String,
            messageType: SnackbarMessageType,
            actionLabelMessage: String?,
            withDismissAction: Boolean,
            duration: SnackbarDuration,
            onSnackbarResult: (SnackbarResult) -> Unit,
        ) = SnackbarMessageData(
            userMessage = userMessage,
            messageType = messageType,
            actionLabelMessage = actionLabelMessage,
            withDismissAction = withDismissAction,
            duration = duration,
            onSnackbarResult = onSnackbarResult,
        )
    }
}
