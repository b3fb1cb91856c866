/*
 * Shows PurchaseErrorGuideDialog for one failed purchase and checks both ways the dialog hands
 * over its logs. When the sender succeeds, it starts an e-mail intent; when the sender fails, it
 * copies the logs to the clipboard and posts a message. The message host collects message texts
 * instead of showing a snackbar. Each test swaps in its own e-mail sender through
 * LocalEmailSender.
 */
package ui.about

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.generation.ErrorDialogType
import app.generation.LoadState
import app.system.AndroidEmailHandler
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platform.EmailSender
import platform.LocalEmailSender
import welridex.ai.RegisterActivityRule

@RunWith(RobolectricTestRunner::class)
class PurchaseErrorGuideDialogTest {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The same error feeds both the dialog and the expected text, so each assertion compares
     * against this object's own errorToJson output.
     */
    private val failed = ErrorDialogType.PurchaseFailed(listOf("welridex.ai.sparks_10"), "GP.7", "Purchase failed")
    private val messages = mutableListOf<String>()
    /**
     * Reports itself as not visible and only records each message text; the other snackbar
     * arguments are ignored.
     */
    private val messageHost = object : MessageHost {
        override fun isVisible() = false
        override fun showMessage(message: String, actionLabel: String?, withDismissAction: Boolean,
                                 duration: SnackbarDuration, onSnackbarResult: (SnackbarResult) -> Unit) { messages += message }
    }

    /**
     * Each test composes once, since the compose rule allows only one setContent per test.
     */
    private fun show(emailSender: EmailSender) = compose.setContent {
        CompositionLocalProvider(LocalHostProvider provides messageHost, LocalEmailSender provides emailSender) {
            PurchaseErrorGuideDialog(failed, LoadState.None) {}
        }
    }

    @Test
    fun emailUsSendsTheLogsToSupport() {
        show(AndroidEmailHandler(app))
        compose.onNodeWithText("Email us").performClick()
        compose.waitForIdle()
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(failed.errorToJson(), mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun withoutAMailAppTheLogsAreCopied() {
        show(object : EmailSender {
            // Always returns a failure, which the dialog answers by copying instead of sending.
            override suspend fun send(subject: String, body: String) = Result.failure<Unit>(IllegalStateException("no mail app"))
        })
        compose.onNodeWithText("Email us").performClick()
        compose.waitForIdle()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied text is errorToJson(true), not the errorToJson() that goes into the e-mail
        // body.
        assertEquals(failed.errorToJson(true), clip.getItemAt(0).text.toString())
        assertEquals(listOf("Logs and our email copied, please send it to us manually!"), messages)
    }
}
