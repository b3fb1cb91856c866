/*
 * Renders AboutSheet with link, share and e-mail handlers bound to the test application, checks
 * the fit switch, then follows the Send Feedback click to the intent it starts. Robolectric opens
 * no mail app: the shadow application records each started intent, and the test reads it back. The
 * two rules run in their declared order, so ComponentActivity is registered before the compose
 * rule launches it.
 */
package ui.about

import android.app.Application
import android.content.Intent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.model.AppInfo
import app.system.AndroidEmailHandler
import app.system.AndroidLinkHandler
import app.system.AndroidShareHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platform.AndroidSystemInfo
import platform.LocalLinkHandler
import platform.LocalShareHandler
import platform.LocalEmailSender
import welridex.ai.RegisterActivityRule

/** The about sheet: its fit switch shows the fit setting and its feedback row drafts the feedback e-mail. */
@RunWith(RobolectricTestRunner::class)
class AboutSheetTest {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun fitSwitchAndFeedbackEmail() {
        compose.setContent {
            CompositionLocalProvider(
                LocalLinkHandler provides AndroidLinkHandler(app),
                LocalShareHandler provides AndroidShareHandler(app),
                LocalEmailSender provides AndroidEmailHandler(app),
            ) {
                AboutSheet(
                    os = AndroidSystemInfo(), isVisible = true, onVisibleChange = {}, showRestore = false,
                    onRestorePurchases = {}, isLoggedIn = false, navigateToOssLicensesMenu = {},
                    confirmDeleteUserAccount = {}, onSignInClicked = {}, fitWallpaper = true, toggleFitWallpaper = {},
                    onSignOutClicked = {}, appInfo = AppInfo(42, "3.1", false), content = {}
                )
            }
        }
        // Only one node here is toggleable, and it is on because fitWallpaper = true is passed;
        // the no-op toggleFitWallpaper keeps it that way.
        compose.onNode(isToggleable()).assertIsOn()
        compose.onNodeWithText("Send Feedback").performClick()
        compose.waitForIdle()
        // nextStartedActivity returns the oldest recorded intent and removes it from the record.
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("Feedback for PaletteAI", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The version part comes from AppInfo(42, "3.1", false): name 3.1 and code 42 give "v3.1
        // (42)". On failure, the assertion message shows the whole body.
        assertTrue(body, body.contains("v3.1 (42) on my ANDROID device") && body.contains("My User Id: Anonymous"))
    }
}
