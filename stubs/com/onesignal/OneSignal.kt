// Stands in for OneSignal push (com.onesignal:OneSignal 5.x): set-up, permission request and the
// user profile calls are accepted and kept in memory; nothing is sent.
package com.onesignal

import android.content.Context

object OneSignal {
    var appId: String? = null
        private set
    var externalId: String? = null
        private set

    fun initWithContext(context: Context, appId: String) {
        this.appId = appId
    }

    fun login(externalId: String) {
        this.externalId = externalId
    }

    object User {
        val emails = mutableSetOf<String>()
        val tags = mutableMapOf<String, String>()

        fun addEmail(email: String) {
            emails += email
        }

        fun addTags(tags: Map<String, String>) {
            this.tags += tags
        }
    }

    object Notifications {
        /**
         * Always returns false without prompting; OneSignal asks the user and returns whether
         * permission was granted.
         */
        suspend fun requestPermission(fallbackToSettings: Boolean): Boolean = false
    }
}
