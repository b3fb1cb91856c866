/*
 * Screens read LocalAppContext, and without a provider they get the default with page tracking
 * off.
 */
package app.context

import androidx.compose.runtime.staticCompositionLocalOf

/** Settings the root hands to the screens; page views are logged only when the root turns it on. */
class AppContext(val pageTracking: Boolean = false)

fun AppContext.isPageTrackingEnabled(): Boolean = pageTracking

val LocalAppContext = staticCompositionLocalOf { AppContext() }
