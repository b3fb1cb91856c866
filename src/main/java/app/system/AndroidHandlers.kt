package app.system

import android.content.Context
import android.content.Intent
import android.net.Uri
import platform.AndroidLinkResult
import platform.AndroidShareResult
import platform.EmailSender
import ui.about.createFeedbackEmail

/** Opens links with ACTION_VIEW. */
class AndroidLinkOpener(private val context: Context) : AndroidLinkResult {
    override suspend fun open(url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Shares a text through the ACTION_SEND chooser. */
class AndroidShareSender(private val context: Context) : AndroidShareResult {
    override fun share(text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Opens the e-mail draft built by [createFeedbackEmail]; fails when no mail app takes it. */
class AndroidEmailSender(private val context: Context) : EmailSender {
    override suspend fun send(subject: String, body: String): Result<Unit> = runCatching {
        context.startActivity(createFeedbackEmail(subject, body).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
