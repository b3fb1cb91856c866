/*
 * Holds two small search-screen helpers: a composable that forwards a pending message to the
 * shared message host, and a logging hook.
 */
package designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import app.model.SnackbarMessageData
import logging.Logger
import ui.about.LocalHostProvider

/** Shows a screen's pending message through the app's message host; [onDismiss] clears it once the snackbar ends. */
@Composable
fun AppSnackbar(message: SnackbarMessageData?, onDismiss: () -> Unit) {
    if (message == null) return
    val host = LocalHostProvider.current
    // Keyed on message, so the effect starts again only when an unequal message arrives.
    // Recompositions with the same message do not show it twice.
    LaunchedEffect(message) {
        host.showMessage(message.userMessage, message.actionLabelMessage, message.withDismissAction) { onDismiss() }
    }
}

/** Called every 25 results scrolled in search (off the main thread); what else it did is not known, so it only logs. */
fun onScrollMilestone() = Logger.d("Search scroll milestone")
