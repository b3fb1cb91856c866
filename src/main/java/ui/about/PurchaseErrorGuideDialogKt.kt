/*
 * Shows a guide dialog for purchase errors, choosing its content from the given ErrorDialogType
 * and rendering nothing for any other type. For a failed purchase it offers an optional restore
 * button, an email button and a tappable sentence, and the last two hand the error data to the
 * email sender or the clipboard. Both copy paths launch on a coroutine scope tied to the
 * composition and then show a message through the host provider. An anonymous-user error gets a
 * simpler dialog whose only button closes it.
 */
package ui.about

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.window.DialogProperties
import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import platform.LocalEmailSender
import app.generation.ErrorDialogType
import app.generation.LoadState
import ui.about.ElevatedStateButton
import ui.about.PurchaseUtilsComposables
import kotlinx.coroutines.launch

/**
 * The restorePurchaseState value drives the restore button's state. The showRestoreButton flag
 * controls both whether that button appears and which wording the message uses. With the default
 * properties, neither back press nor a tap outside closes the dialog.
 */
@Composable
fun PurchaseErrorGuideDialog(
    errorDialogType: ErrorDialogType,
    restorePurchaseState: LoadState,
    modifier: Modifier = Modifier,
    onRestoreClick: () -> Unit = {},
    properties: DialogProperties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    showRestoreButton: Boolean = true,
    onDismissRequest: () -> Unit
) {
    // Clipboard, email sender and message host are read once at composition and captured by the
    // click lambdas below.
    val clipboard = LocalClipboard.current
    val errorReporter = LocalEmailSender.current
    val messageHost = LocalHostProvider.current
    // Work launched from this scope is cancelled when the dialog leaves the composition, so a
    // pending send or copy can stop if the dialog is removed.
    val scope = rememberCoroutineScope()
    // The content color is set to onSurface here so that every LocalContentColor.current read
    // below resolves to it; the body text uses it at 80% alpha.
    CompositionLocalProvider(LocalContentColor provides AppTheme.colors.onSurface) {
        // PurchaseFailed is matched by type because it carries the error data read by errorToJson,
        // while AnonUser is compared by equality.
        if (errorDialogType is ErrorDialogType.PurchaseFailed) {
            AlertDialog(
                icon = PurchaseUtilsComposables.purchaseIconLambda,
                onDismissRequest = onDismissRequest,
                confirmButton = {
                    if (showRestoreButton)
                        ElevatedStateButton(
                            onClick = onRestoreClick,
                            state = restorePurchaseState,
                            containerColor = AppTheme.colors.surfaceVariant,
                            contentColor = AppTheme.colors.primary,
                            content = PurchaseUtilsComposables.purchaseStatusLambda
                        )
                },
                dismissButton = {
                    TextButton(
                        onClick = {
                            scope.launch {
                                // The report is tried first. Only if it fails are the logs copied
                                // for manual sending, using errorToJson(true) rather than the default
                                // form that is sent with the report.
                                errorReporter.send("Sparks Purchase Failed", errorDialogType.errorToJson())
                                    .onFailure {
                                        // The first argument to newPlainText is only the clip's
                                        // label; the text that gets pasted is the JSON from
                                        // errorToJson(true).
                                        clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("Logs and our email copied, please send it to us manually!",
                                            errorDialogType.errorToJson(true))))
                                        // Runs after the copy in the same coroutine, so
                                        // the message appears only once the copy step has
                                        // finished.
                                        messageHost.showMessageWithDefaults(
                                            "Logs and our email copied, please send it to us manually!",
                                            "Email us"
                                        )
                                    }
                            }
                        },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = AppTheme.colors.primary
                        ),
                        content = PurchaseUtilsComposables.emailUsLambda
                    )
                },
                title = PurchaseUtilsComposables.uncommonErrorLambda,
                text = {
                    val message = buildAnnotatedString {
                        append("No need to worry, but it seems there's a rare error on our end.\n\n")
                        // The wording follows showRestoreButton so the text never points at a
                        // restore button that is hidden.
                        if (showRestoreButton) {
                            append("If you've already made a payment, ")
                            // Only the restore instruction is bold in this branch.
                            withStyle(
                                style = SpanStyle(
                                    fontWeight = FontWeight.Bold
                                )
                            ) {
                                append("Please use the Restore Purchase button below to restore your purchase\n\n")
                            }
                            append("If that doesn't work, reach us out via the email button below, and we'll assist you with a refund.\n\n")
                        } else {
                            // Without a restore button, the email button is the only action this
                            // text suggests.
                            append("Please reach us out via the email button below, and we'll assist you with a refund.\n\n")
                        }
                        // The closing sentence is bold and also the only clickable part of the
                        // text.
                        append("Alternatively, you can ")
                        withStyle(
                            style = SpanStyle(
                                fontWeight = FontWeight.Bold
                            )
                        ) {
                            // Tagged so a click on this part copies the logs
                            pushStringAnnotation("copy", "copy")
                            // The annotation is never popped, so it runs to the end of the text.
                            // Because this is the last append, it covers exactly this sentence.
                            append("click here to copy the logs and our email & send to us manually.")
                        }
                    }
                    ClickableText(
                        style = TextStyle(
                            color = LocalContentColor.current
                        ),
                        text = message,
                        onClick = { offset ->
                            message.getStringAnnotations(offset, offset)
                                .filter { it.tag == "copy" }
                                .forEach { annotatedString ->
                                    if (annotatedString.tag == "copy") {
                                        // getStringAnnotations(offset, offset) returns only
                                        // annotations that cover the tapped character, so a tap
                                        // anywhere outside the tagged sentence finds nothing and
                                        // does nothing. Unlike the email button, this path copies
                                        // straight away without trying to send a report first.
                                        scope.launch {
                                            clipboard.setClipEntry(ClipEntry(ClipData.newPlainText(
                                                "Logs and our email copied, please send it to us manually!",
                                                errorDialogType.errorToJson(true)
                                            )))
                                            // The message is shown only after the suspending
                                            // clipboard write returns, because both calls run in
                                            // order in the same coroutine.
                                            messageHost.showMessageWithDefaults(
                                                "Logs and our email copied, please send it to us manually!",
                                                "Email us"
                                            )
                                        }
                                    }
                                }
                        }
                    )
                },
                modifier = modifier,
                containerColor = AppTheme.colors.surface,
                iconContentColor = LocalContentColor.current,
                titleContentColor = LocalContentColor.current,
                textContentColor = LocalContentColor.current.copy(alpha = .8f),
                properties = properties
            )
        } else if (errorDialogType == ErrorDialogType.AnonUser) {
            // This branch has no icon and no dismiss button. It also uses a plain Modifier, so the
            // modifier parameter has an effect only on the failed-purchase dialog.
            AlertDialog(
                text = PurchaseUtilsComposables.logInAgainLambda,
                title = PurchaseUtilsComposables.uncommonErrorDetailLambda,
                modifier = Modifier,
                onDismissRequest = onDismissRequest,
                containerColor = AppTheme.colors.surface,
                iconContentColor = LocalContentColor.current,
                titleContentColor = LocalContentColor.current,
                textContentColor = LocalContentColor.current.copy(alpha = .8f),
                confirmButton = {
                    Button(
                        onClick = onDismissRequest,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = AppTheme.colors.secondaryContainer,
                            contentColor = AppTheme.colors.primary
                        )
                    ) {
                        // The button calls onDismissRequest, the same callback the dialog itself
                        // receives, so closing is left to the caller.
                        Text(text = "Got it")
                    }
                },
                properties = properties
            )
        }
    }
}
