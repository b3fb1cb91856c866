/*
 * Drives the home screen under Robolectric through Compose semantics, one scenario per test: the
 * bottom tabs, the slider, the premium section, pull-to-refresh, the "Browse all" lists, the
 * series vote and the interstitial count. Every step waits for its target through JobsBase's
 * helpers, and feed scrolling goes through scrollFeedTo, which only scrolls once every home
 * section has data. Effects are checked in the fake backend's recorded requests and votes, and its
 * hold gate keeps one answer back until the test releases it. The two extension functions at the
 * end are shared with the package's other job tests.
 */
package welridex.ai.jobs

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import app.model.VoteStatus
import app.rootnavigation.RootChild
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlin.math.abs
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.di.AppComponent
import kotlinx.coroutines.runBlocking
import welridex.ai.TrueAIApp

/** Jobs 6 to 10 from the start: the feed and its refresh, the tabs, "Browse all", the series vote and the interstitial. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : JobsBase() {
    /** A vertical list: the home feed, or the pages of a "Browse all" list. */
    private val verticalList = hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
    /**
     * onNode fails when more than one vertical list matches, so this only works while the home
     * feed is the single one shown.
     */
    private fun feed() = compose.onNode(verticalList)
    /**
     * Matching only selectable nodes keeps feed texts of the same name out, and the semantics
     * click reaches the tab even if another layer is drawn over it.
     */
    private fun tab(name: String) = compose.onNode(hasText(name) and isSelectable()).performSemanticsAction(SemanticsActions.OnClick)
    /**
     * The tab bar marks the active tab selected, so any selected node with the name means that tab
     * is showing.
     */
    private fun onTab(name: String) = compose.onAllNodes(hasText(name) and isSelected()).fetchSemanticsNodes().isNotEmpty()

    /**
     * Several sections each carry a "Browse all" link, so the link whose centre is vertically
     * nearest the section title is clicked: a title at y=400 with links at 120, 430 and 900 picks
     * 430. The wait ends when the root shows the List screen and no link is left on screen.
     */
    private fun browseAll(section: String) {
        scrollFeedTo(section)
        val y = compose.onNodeWithText(section).fetchSemanticsNode().boundsInRoot.center.y
        // The two true arguments match as a substring and ignore case, so labels like "Browse All
        // (4)" count too; minBy throws if no link is found.
        compose.click(compose.onAllNodesWithText("Browse all", true, true).fetchSemanticsNodes().minBy { abs(it.boundsInRoot.center.y - y) })
        waitFor(5) { root() is RootChild.List && !compose.shown("Browse all") }
    }

    @Test
    fun bottomTabsSwitchAndTappingHomeAgainScrollsToTheTop() {
        // The first slide's title is shown only while the top of the feed is in view, so it marks
        // the scroll position.
        waitForTexts("Go Prime")
        tab("Search")
        waitFor(5) { onTab("Search") && texts().contains("TAP TO SEARCH") }
        tab("Favourites")
        waitFor(5) { onTab("Favourites") }
        tab("Home")
        waitForTexts("Go Prime")
        scrollFeedTo("Community Generations")
        assertFalse(texts().contains("Go Prime"))
        // Tapping Home while already on Home must scroll the feed back up, which brings the slide
        // title back.
        tab("Home")
        waitForTexts("Go Prime")
    }

    @Test
    fun theSliderShowsItsKnownSlidesByPriorityAndThePaywallSlideOnlyWhileLocked() {
        val home = (root() as RootChild.Home).presenter
        fun slides() = home.uiState.value.slides.map { it.title }
        // The expected order is the slider's priority order, with the paywall slide first while
        // the user has no purchase.
        waitFor(message = { "${slides()}" }) { slides() == listOf("Go Prime", "Neon", "Pick") }
        signIn()
        clickPremium()
        buyLifetime()
        backToHome()
        // After the lifetime purchase the paywall slide is gone and the other two keep their
        // order.
        waitFor(message = { "${slides()}" }) { slides() == listOf("Neon", "Pick") }
    }

    @Test
    fun thePremiumSectionCountsItsWallpapersAndOffersUnlockNowWhichAsksASignedOutUserToSignIn() {
        scrollFeedTo("Premium")
        // The section's label carries its wallpaper count.
        waitForTexts("Browse All (4)", "Unlock Now \ud83d\udc51")
        click("Unlock Now \ud83d\udc51")
        waitForTexts("Continue with Google")
    }

    @Test
    fun pullToRefreshReloadsTheFeedFromTheBackend() {
        waitForTexts("Go Prime")
        val home = (root() as RootChild.Home).presenter
        // Counting the slide requests made before the swipe lets the wait below tell a new request
        // from the first load.
        val before = backend.requests.count { it.endsWith("slider/all/v2") }
        // The backend answers the slides once the test has seen the refresh running.
        val gate = CountDownLatch(1).also { backend.hold = "slider/all/v2" to it }
        // A swipe from the feed's centre down to its bottom edge is the pull-to-refresh gesture.
        feed().performTouchInput { swipeDown(startY = centerY, endY = bottom) }
        // runOnIdle lets the main looper run the refresh the gesture started.
        waitFor(10) { compose.runOnIdle { backend.requests.count { it.endsWith("slider/all/v2") } } > before && home.refreshing.value }
        // The gate is opened only after the refreshing flag was seen true; opened earlier, the
        // refresh could finish between two polls and never be seen running.
        gate.countDown()
        waitFor(10) { !home.refreshing.value }
    }

    @Test
    fun browseAllOpensTheTabbedListAndATapOpensThePreview() {
        browseAll("For You")
        waitForTexts("All", "Nature", "City")
        clickDesc("fy2")
        waitForTexts("Share")
    }

    @Test
    fun aLiveCardOfTheListOpensTheLivePreview() {
        browseAll("Live Wallpapers")
        // The tabs are set with the items.
        waitForTexts("lw1")
        // Exactly one selectable tab, "All", is expected for the live list.
        assertEquals(listOf("All"), compose.onAllNodes(isSelectable()).fetchSemanticsNodes().flatMap { texts(it) })
        clickDesc("lw1")
        waitForTexts("Set")
    }

    @Test
    fun aLockedPremiumDesktopItemOfTheListOpensThePaywall() {
        // The feed's desktop pager counts them: the backend's total.
        scrollFeedTo("MaxView (Desktop)")
        waitForTexts("Browse All (3)")
        browseAll("MaxView (Desktop)")
        waitFor { compose.onAllNodes(verticalList).fetchSemanticsNodes().isNotEmpty() }
        // The list is lazy, so the card must be scrolled into composition before it can be
        // clicked.
        compose.onAllNodes(verticalList)[0].performScrollToNode(hasContentDescription("d3"))
        clickDesc("d3")
        // A locked premium item leads to the paywall's lifetime plan instead of the preview.
        waitForTexts("Prime Lifetime", "Unlock Lifetime")
    }

    @Test
    fun votingForTwoSeriesSendsThemAndClosesTheSheet() {
        // The vote prompt only shows when the store says the user can cast a vote, so the flag is
        // set directly before the feed is scrolled.
        val prefs = ((compose.activity.application as TrueAIApp).component as AppComponent).appStore
        runBlocking { prefs.setCanUserCastVote(VoteStatus.CAN_CAST) }
        scrollFeedTo("Collections")
        waitForTexts("From which collection do you want to see new wallpapers?")
        click("Vote Now")
        waitForTexts("Vote", "Cancel")
        listOf("Neon", "Ocean", "Vote").forEach {
            // Labels like "Neon" also appear elsewhere on screen, so the last clickable match in
            // the unmerged tree is clicked rather than the first; the last click sends the vote.
            compose.onAllNodes(hasClickAction() and hasAnyDescendant(hasText(it)), true).onLast().performSemanticsAction(SemanticsActions.OnClick)
        }
        waitFor(10) { "Cancel" !in allTexts() }
        // The backend must record one vote holding both series ids, lowercased, in the order they
        // were picked.
        assertEquals(listOf(listOf("neon", "ocean")), backend.votes)
    }

    @Test
    fun whileLockedEveryThirdOpeningShowsAnInterstitialFirst() {
        // The counter is reset so only this test's openings are counted.
        InterstitialAd.shown = 0
        val shown = (1..4).map {
            openFromFeed("fy1")
            back()
            waitFor(10) { root() is RootChild.Home }
            InterstitialAd.shown
        }
        // One ad on the first opening and the next on the fourth: the counts after each opening
        // read 1, 1, 1, 2.
        assertEquals(listOf(1, 1, 1, 2), shown)
    }
}

/**
 * Matches the merged tree with the exact text only.
 */
internal fun ComposeTestRule.shown(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/**
 * Re-finds an already fetched node by its semantics id, so a node picked by position can still be
 * clicked through its click action; it fails if that node has left the tree.
 */
internal fun ComposeTestRule.click(node: SemanticsNode) =
    onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performSemanticsAction(SemanticsActions.OnClick)
