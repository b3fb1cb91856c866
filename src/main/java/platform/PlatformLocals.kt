/*
 * Declares the platform hooks the UI reads from composition. The link, share and e-mail locals
 * have no default, so reading one with no provider above it throws IllegalStateException, while
 * system info falls back to AndroidSystemInfo.
 */
package platform

import androidx.compose.runtime.staticCompositionLocalOf

/** Opens a link (a web page or a store page) outside the app. */
interface LinkHandler {
    suspend fun open(url: String)
}

/** Hands a text to the system share sheet. */
interface ShareHandler {
    fun share(text: String)
}

/** Opens an e-mail draft to the team; the result says whether a mail app took it. */
interface EmailSender {
    suspend fun send(subject: String, body: String): Result<Unit>
}

val LocalLinkHandler = staticCompositionLocalOf<LinkHandler> { error("No LinkHandler provided") }

val LocalShareHandler = staticCompositionLocalOf<ShareHandler> { error("No ShareHandler provided") }

val LocalEmailSender = staticCompositionLocalOf<EmailSender> { error("No EmailSender provided") }

val LocalSystemInfo = staticCompositionLocalOf<SystemInfo> { AndroidSystemInfo() }
