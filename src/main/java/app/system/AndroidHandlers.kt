/*
 * Implements the platform handler interfaces with Android intents and system services, each class
 * holding a Context. Every activity start adds FLAG_ACTIVITY_NEW_TASK, which Android requires when
 * the Context is not an Activity.
 */
package app.system

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import platform.LinkHandler
import platform.ShareHandler
import platform.EmailSender
import app.email.ErrorReporter
import ui.about.createFeedbackEmail

/** Opens links with ACTION_VIEW. */
class AndroidLinkHandler(private val context: Context) : LinkHandler {
    override suspend fun open(url: String) {
        // Nothing is caught here, so a URL that no installed app can view throws
        // ActivityNotFoundException to the caller.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Shares a text through the ACTION_SEND chooser. */
class AndroidShareHandler(private val context: Context) : ShareHandler {
    override fun share(text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // A null chooser title leaves the system's default heading.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Opens the e-mail draft built by [createFeedbackEmail]; fails when no mail app takes it. */
class AndroidEmailHandler(private val context: Context) : EmailSender, ErrorReporter {
    /**
     * runCatching turns an error thrown by startActivity into a failed Result instead of letting
     * it reach the calling coroutine.
     */
    override suspend fun send(subject: String, body: String): Result<Unit> = runCatching {
        context.startActivity(createFeedbackEmail(subject, body).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Puts a text on the clipboard. */
class AndroidCopyHandler(private val context: Context) {
    fun copy(label: String, text: String) {
        // The cast assumes CLIPBOARD_SERVICE yields a ClipboardManager, as it does on Android.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }
}

/** Shows a short message to the user. */
class AndroidNotificationHandler(private val context: Context) {
    fun notify(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
