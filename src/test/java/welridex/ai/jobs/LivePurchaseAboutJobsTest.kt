package welridex.ai.jobs

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertFalse
import org.junit.Ignore
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.kmp.StandInBilling
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import welridex.ai.StartedApp

/** Jobs 24-33 from the start (those that run through yet): generation, restore and the about sheet. */
@RunWith(RobolectricTestRunner::class)
class LivePurchaseAboutJobsTest : StartedApp() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun waitFor(vararg wanted: String) = try {
        compose.waitUntil(20_000) { allTexts().containsAll(wanted.toList()) }
    } catch (e: Throwable) {
        throw AssertionError("${wanted.toList()} not in ${allTexts()}", e)
    }

    private fun click(text: String) {
        waitFor(text)
        compose.onAllNodes(hasText(text) or hasContentDescription(text), useUnmergedTree = true).onFirst().performClick()
        compose.waitForIdle()
    }

    /** The top bar's icon buttons have no description: the menu is the right-most clickable of the top row, premium the left-most. */
    private fun clickTopBar(rightMost: Boolean) {
        waitFor("Lumio")
        fun row() = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { it.boundsInRoot.center.y < 80 && it.size.width < 80 }
        // The premium button shows once the user's lock state is known.
        if (!rightMost) compose.waitUntil(20_000) { row().any { it.boundsInRoot.left < 30 } }
        val node: SemanticsNode = if (rightMost) row().maxBy { it.boundsInRoot.right } else row().minBy { it.boundsInRoot.left }
        compose.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performClick()
        compose.waitForIdle()
    }

    private fun signIn() {
        if (FirebaseAuth.getInstance().currentUser != null) return
        clickTopBar(rightMost = true)
        click("Log In")
        click("Continue with Google")
        compose.waitUntil(20_000) { FirebaseAuth.getInstance().currentUser != null }
        compose.waitForIdle()
    }

    private fun started(): Intent = requireNotNull(shadowOf(app).nextStartedActivity)

    @Test
    fun job33_aboutSheetOpensTheStoreShareMailsChangelogAndLegalLinksAndSwitchesFit() {
        clickTopBar(rightMost = true)
        click("Leave a review")
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", started().dataString)
        click("Share with Friends")
        assertEquals(Intent.ACTION_CHOOSER, started().action)
        click("Send Feedback")
        assertEquals("Feedback for PaletteAI", started().getStringExtra(Intent.EXTRA_SUBJECT))
        compose.onNode(isToggleable()).assertIsOn().performClick()
        compose.waitUntil(10_000) { runCatching { compose.onNode(isToggleable()).assertIsOff() }.isSuccess }
        compose.onAllNodes(hasScrollToNodeAction() and hasAnyDescendant(hasText("Send Feedback"))).onFirst().performScrollToNode(hasText("Privacy Policy"))
        click("Privacy Policy")
        assertEquals("https://dub.sh/sample-policy", started().dataString)
        click("View Changelog (v1.0)")
        assertTrue(started().dataString!!.startsWith("https://dub.sh/changelog-"))
    }

}
