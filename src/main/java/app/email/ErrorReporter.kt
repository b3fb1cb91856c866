/*
 * Declares how error reports are sent, and a composition local that throws when it is read with no
 * reporter provided.
 */
package app.email

import androidx.compose.runtime.staticCompositionLocalOf

/** Sends an error report (a subject and a JSON body) to the team. */
interface ErrorReporter {
    suspend fun send(subject: String, body: String): Result<Unit>
}

val LocalErrorReporter = staticCompositionLocalOf<ErrorReporter> { error("No ErrorReporter provided") }
