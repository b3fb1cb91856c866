package app.analytics

import android.content.Context
import com.onesignal.OneSignal

/**
 * Forwards profile data to the OneSignal user; the external user id is set through login.
 */
class AnalyticsService(private val context: Context) : PlatformComponent {
    override fun setOneSignalEmail(email: String) = OneSignal.User.addEmail(email)

    override fun setOneSignalExternalUserId(userId: String) = OneSignal.login(userId)

    override fun loginOneSignal(userId: String) = OneSignal.login(userId)

    override fun track(map: Map<String, String>) = OneSignal.User.addTags(map)
}
