package designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.SnackbarMessageData
import logging.Logger
import ui.about.EnhancedButton
import ui.about.LocalHostProvider

/** Shows a screen's pending message through the app's message host; [onDismiss] clears it once the snackbar ends. */
@Composable
fun AppSnackbar(message: SnackbarMessageData?, onDismiss: () -> Unit) {
    if (message == null) return
    val host = LocalHostProvider.current
    LaunchedEffect(message) {
        host.showMessage(message.userMessage, message.actionLabelMessage, message.withDismissAction) { onDismiss() }
    }
}

/** The body of a sheet that asks a signed-out user to sign in; the button hands on to the app's sign-in sheet. */
@Composable
fun SignInPrompt(onSignInClick: () -> Unit) = Column(
    Modifier.fillMaxWidth().padding(24.dp), Arrangement.spacedBy(16.dp), Alignment.CenterHorizontally
) {
    Text("Sign in to see your remixes", style = MaterialTheme.typography.titleMedium)
    EnhancedButton(onClick = onSignInClick) { Text("Sign in") }
}

/** Called every 25 results scrolled in search (off the main thread); what else it did is not known, so it only logs. */
fun onScrollMilestone() = Logger.d("Search scroll milestone")
