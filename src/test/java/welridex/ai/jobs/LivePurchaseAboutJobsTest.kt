/*
 * Tests the purchase, spark balance, live preview and about sheet flows on top of JobsBase.
 * Purchases go through StandInBilling, and only one approved with approveNextPurchase is expected
 * to reach the backend's grant. Links, mails and shares are checked through the intents the app
 * starts, each read once with started. For the grant failures, buyAgainst shuts the fake backend
 * and listens on its port itself, so the test writes the HTTP answer, or keeps it back.
 */
package welridex.ai.jobs

import android.app.Application
import app.generation.LoadState
import app.rootnavigation.RootChild
import android.content.Intent
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasContentDescription
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import java.io.File
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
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

/** Jobs 24-33 from the start (those that run through yet): generation, restore and the about sheet. */
@RunWith(RobolectricTestRunner::class)
class LivePurchaseAboutJobsTest : JobsBase() {
    /**
     * The application context gives the shared preferences and files directory the live wallpaper
     * is saved to.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Clicks the first node with the text or description, as a touch (the paywall's buy button takes no semantics click). */
    private fun press(text: String) {
        waitForTexts(text)
        // The unmerged tree finds the text inside its button, and performClick sends a real touch
        // at the first match's centre.
        compose.onAllNodes(hasText(text) or hasContentDescription(text), useUnmergedTree = true).onFirst().performClick()
        compose.waitForIdle()
    }

    /** Signed in, the home top bar's premium button opens the paywall's plans. */
    private fun openPlans() {
        signIn()
        clickPremium()
        waitForTexts("Prime Lifetime")
    }

    /** The player of the live preview's video view (read on the main thread, as ExoPlayer asks). */
    private fun player(v: View = compose.activity.window.decorView): Player? = (v as? PlayerView)?.player
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { player(g.getChildAt(it)) } }

    @Test
    fun job28_thePremiumButtonOpensThePlansAndOnlyAnApprovedPurchaseIsGranted() {
        openPlans()
        waitForTexts("Prime Annual", "Prime Monthly")
        press("Unlock Lifetime")
        val paywall = (root() as RootChild.Paywall).component
        // Without approval the purchase fails: the paywall's state turns to Error.
        waitFor(5) { paywall.state.value is LoadState.Error }
        // A failed purchase must not send a grant request.
        assertTrue(backend.requests.none { "grant" in it })
        StandInBilling.approveNextPurchase()
        press("Unlock Lifetime")
        // With approval the backend records exactly the lifetime product for the local user.
        waitFor(20) { backend.grants[FirebaseAuth.LOCAL_UID] == listOf("welridex.ai.prime_lifetime") }
    }

    @Test
    fun job30_theSparkPillShowsTheBalanceAndItsExplainerSellsSparkPacks() {
        // The balance is set before sign-in so the pill shows it once the user is known.
        backend.setSparks(FirebaseAuth.LOCAL_UID, 7)
        signIn()
        waitForTexts(" 7")
        clickDesc("Spark Coin")
        waitForTexts("1 Spark = 1 Remix")
        click("Buy More Sparks")
        waitForTexts("Purchase set of sparks", "Buy 10 Sparks for $0.99")
        StandInBilling.approveNextPurchase()
        press("Buy 10 Sparks for $0.99")
        // The pack adds 10 to the 7 set above, giving 17.
        waitForTexts(" 17")
    }

    @Test
    fun job24_aLiveCardOpensTheLivePreviewAndItsPlayerPlaysTheVideo() {
        openFromFeed("lw1", "Live Wallpapers", "Set")
        // runOnIdle reads the player on the main thread after Compose has settled; the wait ends
        // once a media item is loaded.
        waitFor(10) { compose.runOnIdle { player()?.currentMediaItem } != null }
        // The item must point at the backend's video file for the card.
        assertEquals(backend.url + "video/lw1.mp4", compose.runOnIdle { player()!!.currentMediaItem!!.localConfiguration!!.uri.toString() })
    }

    @Test
    fun job25_settingAFreeLiveWallpaperSavesTheVideoAndKeepsItAsTheCurrentCard() {
        openFromFeed("lw1", "Live Wallpapers", "Set")
        click("Set")
        // Mode 0 opens the private preferences where the current card is kept.
        val card = app.getSharedPreferences("currentWallpaperCard", 0)
        // The stored path must end with the card's video file, and that file must exist in the
        // files directory with content.
        waitFor(20) { card.getString("path", null)?.endsWith("lw1.mp4") == true }
        assertTrue(File(app.filesDir, "lw1.mp4").length() > 0)
    }

    @Test
    fun job25_aLockedLiveWallpaperOpensThePaywallInstead() {
        // The second live card is locked, so Set leads to the paywall.
        openFromFeed("lw2", "Live Wallpapers", "Set")
        click("Set")
        waitForTexts("Prime Lifetime")
    }

    @Test
    fun job33_theLicencesScreenListsTheLibrariesTheAppShips() {
        openMenu()
        // The about sheet's scrollable is the one holding "Send Feedback"; it is scrolled so the
        // licences entry can be pressed.
        compose.onAllNodes(hasScrollToNodeAction() and hasAnyDescendant(hasText("Send Feedback"))).onFirst().performScrollToNode(hasText("OS License"))
        press("OS License")
        fun lists() = compose.onAllNodes(hasScrollToIndexAction())
        waitFor(message = { "no kotlinx-coroutines-core in ${allTexts()}" }) {
            // Several lists may show; each is tried in turn and the wait ends once one can scroll
            // to the coroutines library.
            lists().fetchSemanticsNodes().indices.any { runCatching { lists()[it].performScrollToNode(hasText("kotlinx-coroutines-core")) }.isSuccess }
        }
    }

    @Test
    fun job33_aboutSheetOpensTheStoreShareMailsChangelogAndLegalLinksAndSwitchesFit() {
        openMenu()
        press("Leave a review")
        // Each press starts one intent, read right after it so the queue stays in step.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", started().dataString)
        press("Share with Friends")
        assertEquals(Intent.ACTION_CHOOSER, started().action)
        press("Send Feedback")
        assertEquals("Feedback for PaletteAI", started().getStringExtra(Intent.EXTRA_SUBJECT))
        // The fit switch must start on; one touch must turn it off, polled until the switch reads
        // off.
        compose.onNode(isToggleable()).assertIsOn().performClick()
        waitFor(10) { runCatching { compose.onNode(isToggleable()).assertIsOff() }.isSuccess }
        compose.onAllNodes(hasScrollToNodeAction() and hasAnyDescendant(hasText("Send Feedback"))).onFirst().performScrollToNode(hasText("Privacy Policy"))
        press("Privacy Policy")
        assertEquals("https://dub.sh/sample-policy", started().dataString)
        press("View Changelog (v1.0)")
        assertTrue(started().dataString!!.startsWith("https://dub.sh/changelog-"))
    }


    /** Buys the lifetime plan while [answer] holds the backend's port and gets the grant request's connection. */
    private fun buyAgainst(answer: (Socket) -> Unit) {
        openPlans()
        // The backend's port is taken before it closes, and closing it frees the port for the
        // socket opened here.
        val port = URI(backend.url).port
        backend.close()
        ServerSocket(port).use { server ->
            server.soTimeout = 20_000
            StandInBilling.approveNextPurchase()
            press("Unlock Lifetime")
            // The first connection after the approved purchase is handed to answer, and use closes
            // it when answer returns.
            server.accept().use(answer)
        }
    }

    @Test
    fun job31_aPurchaseTheServerCannotGrantShowsTheGuideThatMailsSupport() {
        // The grant request is refused with an answer the app cannot read.
        buyAgainst { s ->
            val reader = s.getInputStream().bufferedReader()
            // Header lines are read up to the blank line ending them.
            val headers = generateSequence(reader::readLine).takeWhile { it.isNotEmpty() }.toList()
            // The body is skipped by its Content-Length, or not at all without one:
            // "Content-Length: 42" skips 42 characters.
            reader.skip(headers.firstNotNullOfOrNull { it.substringAfter("Content-Length:", "").trim().toLongOrNull() } ?: 0)
            // A 400 with an empty body is the answer the app cannot turn into a grant.
            s.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
        }
        press("Email us")
        assertEquals("Sparks Purchase Failed", started().getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun job32_manageSubscriptionWhileAPurchaseIsProcessedOpensTheStoresPage() {
        // The grant request is never answered, so the purchase stays in processing.
        buyAgainst {
            // These presses run while the grant connection is still open and unanswered, so the
            // purchase is still processing.
            press("Back")
            press("Manage subscription")
            assertEquals("https://play.google.com/store/account/subscriptions", started().dataString)
        }
    }
}
