/*
 * Start-up hooks share one initialize method, so the app can run a list of them in order. These
 * two only log the version and set the http.agent system property.
 */
package app.core

import app.model.AppInfo
import logging.Logger

/** A start-up step the app runs once, from TrueAIApp.onCreate. */
interface Plugin {
    fun initialize()
}

/** Writes the app's version header (version, build) to the log at start. */
class HeaderPlugin(private val appInfo: AppInfo) : Plugin {
    override fun initialize() {
        Logger.info("App ${appInfo.versionName} (${appInfo.versionCode}), debug build: ${appInfo.isDebugBuild}")
    }
}

/** Sets the process's default HTTP user agent to the app's name and version. */
class UserAgentPlugin(private val appInfo: AppInfo) : Plugin {
    override fun initialize() {
        System.setProperty("http.agent", "TrueAI/${appInfo.versionName} (${appInfo.versionCode})")
    }
}
