/*
 * Holds the app's version code, version name and debug-build flag.
 */
package app.model

data class AppInfo(
    val versionCode: Int,
    val versionName: String,
    val isDebugBuild: Boolean
)
