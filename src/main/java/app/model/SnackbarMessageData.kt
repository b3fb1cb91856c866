package app.model

import app.ui.ripple.Z0_2
import nc.k_2

/**
 * actionLabelMessage is the only nullable field; all others must be supplied.
 */
data class SnackbarMessageData(
    val userMessage: String,
    val messageType: SnackbarMessageType,
    val actionLabelMessage: String?,
    val withDismissAction: Boolean,
    val duration: Z0_2,
    val onSnackbarResult: k_2,
) {
    companion object {
        /**
         * Passes every argument by name, so reordering constructor parameters cannot swap values.
         */
        fun create(
            userMessage: String,
            messageType: SnackbarMessageType,
            actionLabelMessage: String?,
            withDismissAction: Boolean,
            duration: Z0_2,
            onSnackbarResult: k_2,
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
