/*
 * Renders a centered footer column whose two buttons start work that the click handler does not
 * wait for. The changelog button passes a fixed address to openLink. The email button launches a
 * send in the given coroutine scope, so the send only runs while that scope is still active and
 * nothing here awaits or cancels it.
 */
package ui.about

import platform.EmailSender
import platform.LinkHandler
import kotlinx.coroutines.CoroutineScope
import app.model.AppInfo
import logging.Logger
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The footer holds a changelog link, a credit line and a contact email button. The link and email
 * actions are launched in coroutineScope.
 */
@Composable
fun LazyItemScope.FooterContent(
    coroutineScope: CoroutineScope,
    linkHandler: LinkHandler,
    emailSender: EmailSender,
    appInfo: AppInfo
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TextButton(
            onClick = {
                openChangelog(coroutineScope, linkHandler)
            }
        ) {
            // The label is built from appInfo.versionName placed after a literal v, so it follows
            // each build's version name.
            Text(
                text = "View Changelog (v${appInfo.versionName})",
                color = AppTheme.colors.linkText,
                style = MaterialTheme.typography.titleSmall
            )
        }

        // This is plain text with no click handler; only the two buttons act.
        Text(
            "Made with ❤️ by Acme Apps",
            color = AppTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium
        )

        TextButton(
            onClick = {
                sendEmailToTeam(coroutineScope, emailSender)
            }
        ) {
            Text("Send Email")
        }
    }
}

/**
 * Passes one fixed changelog address to openLink, together with the footer's scope and handler.
 */
private fun openChangelog(coroutineScope: CoroutineScope, linkHandler: LinkHandler) {
    openLink(
        "https://dub.sh/changelog-",
        coroutineScope,
        linkHandler
    )
}

private fun sendEmailToTeam(
    coroutineScope: CoroutineScope,
    emailSender: EmailSender
) {
    // The send runs in coroutineScope. A failed result is only logged, so the user gets no error message and
    // nothing is retried.
    coroutineScope.launch {
        // trimIndent drops the blank first and last lines and the shared leading indent, so the
        // body starts at the greeting with no leading spaces, while the blank lines between
        // paragraphs stay.
        emailSender.send(
            subject = "Work with Acme Apps",
            body = """
                            Hi Acme Apps Team,
                            
                            I want to develop an app. Can you help me with that?
                            
                            [List your requirements here]
                        """.trimIndent()
        ).getOrElse {
            // The Result from send is unwrapped with getOrElse, so a success does nothing further,
            // and the log message is passed as a lambda rather than as a built string.
            Logger.error(
                exception = it,
                message = {
                    "Failed to send email"
                }
            )
        }
    }
}
