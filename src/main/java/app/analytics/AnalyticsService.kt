package app.analytics

import android.content.Context
import com.onesignal.OneSignal

/**
 * Forwards profile data to the OneSignal user, and setUserId has no effect.
 */
class AnalyticsService(private val context: Context) : PlatformComponent {
    override fun setEmail(email: String) = OneSignal.User.addEmail(email)

    override fun setUserId(userId: String) {}

    override fun login(userId: String) = OneSignal.login(userId)

    override fun setTags(map: Map<String, String>) = OneSignal.User.addTags(map)
}
