/*
 * Links the signed-in user's identity to OneSignal push and sends analytics events as string maps.
 */
package app.analytics

/**
 * The push/analytics profile of the signed-in user; implemented by AnalyticsService.
 */
interface PlatformComponent {
    fun setOneSignalEmail(email: String)

    fun setOneSignalExternalUserId(userId: String)

    fun loginOneSignal(userId: String)

    fun track(map: Map<String, String>)
}
