/*
 * Builds a mailto intent for sending feedback, and starts the Play in-app review flow from an
 * Activity. Review failures are logged rather than thrown to the caller.
 */
package ui.about

import app.model.AppInfo
import logging.Logger

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.google.android.play.core.review.ReviewManager

fun createFeedbackEmail(subject: String?, text: String?): Intent {
    // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps. Recipients, subject and
    // body travel as extras.
    val intent = Intent(Intent.ACTION_SENDTO)
    val uri = Uri.parse("mailto:")
    intent.data = uri
    intent.putExtra(
        Intent.EXTRA_EMAIL,
        arrayOf("developer@mail.example", "contact@company.example")
    )
    // A null subject or text leaves that extra out entirely.
    subject?.let {
        intent.putExtra(Intent.EXTRA_SUBJECT, it)
    }
    text?.let {
        intent.putExtra(Intent.EXTRA_TEXT, it)
    }
    return intent
}

fun Activity.requestReview(reviewManager: ReviewManager, appInfo: AppInfo) {
    // Debug builds return here, so they never request a review.
    if (appInfo.isDebugBuild) return

    try {
        // Launching needs the ReviewInfo from a successful request. Failures reported by the task
        // and exceptions thrown while starting the request are both logged.
        reviewManager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                reviewManager.launchReviewFlow(this, reviewInfo)
            } else {
                Logger.error(task.exception) { "Failed to request review flow" }
            }
        }
    } catch (e: Exception) {
        Logger.error(e) { "Failed to request review flow" }
    }
}
