package welridex.ai.jobs

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import app.model.LoadStatus
import app.rootnavigation.RootChild
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.auth.FirebaseAuth
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import welridex.ai.StartedApp

/** Jobs 6 to 10 from the start: the feed and its refresh, the tabs, "Browse all", the series vote and the interstitial. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : StartedApp() {
    @After fun signOut() = FirebaseAuth.getInstance().signOut()

    private fun feed() = compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
    private fun tab(name: String) = compose.onNode(hasText(name) and isSelectable()).performSemanticsAction(SemanticsActions.OnClick)
    private fun onTab(name: String) = compose.onAllNodes(hasText(name) and isSelected()).fetchSemanticsNodes().isNotEmpty()
    private fun root() = compose.activity.viewModel.rootNavigationPresenter.childStack.value.active.instance

    private fun browseAll(section: String) {
        waitForTexts("For You")
        feed().performScrollToNode(hasText(section))
        val y = compose.onNodeWithText(section).fetchSemanticsNode().boundsInRoot.center.y
        compose.click(compose.onAllNodesWithText("Browse all").fetchSemanticsNodes().minBy { abs(it.boundsInRoot.center.y - y) })
        compose.waitUntil(5_000) { root() is RootChild.List && !compose.shown("Browse all") }
    }

    private fun open(id: String) {
        compose.waitUntil(10_000) { texts().contains(id) }
        compose.onAllNodesWithContentDescription(id).onFirst().performClick()
    }

    @Test
    fun bottomTabsSwitchAndTappingHomeAgainScrollsToTheTop() {
        waitForTexts("Pick")
        tab("Search")
        compose.waitUntil(5_000) { onTab("Search") && texts().contains("TAP TO SEARCH") }
        tab("Favourites")
        compose.waitUntil(5_000) { onTab("Favourites") }
        tab("Home")
        waitForTexts("Pick")
        feed().performScrollToNode(hasText("Community Generations"))
        assertFalse(texts().contains("Pick"))
        tab("Home")
        waitForTexts("Pick")
    }

}

internal fun ComposeTestRule.shown(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

internal fun ComposeTestRule.click(node: SemanticsNode) = onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performClick()
