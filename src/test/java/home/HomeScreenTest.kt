/*
 * Composes UnusedHomeScreen around a presenter from HomeGraphTest and checks what is drawn by text
 * and content description, waiting until the loaded feed appears. The link handler
 * CompositionLocal is supplied with the Android implementation on the test context. One test
 * follows the tab bar into Favourites; the other signs in, types a prompt and reads the prompt and
 * model handed to generateWallpaper.
 */
package home

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import app.subscription.OfferingsState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import app.system.AndroidLinkHandler
import kotlinx.coroutines.runBlocking
import platform.LocalLinkHandler
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import welridex.ai.RegisterActivityRule

/** The home screen with its presenter from the graph's arguments: the feed from the backend stand-in, and the tabs. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest : HomeGraphTest() {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    /**
     * Returns a Boolean instead of asserting, so it can be polled inside waitFor.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Returns the matching nodes, possibly none, so callers check isNotEmpty.
     */
    private fun pictures(description: String) = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes()

    @Test
    fun feedShowsTheServedWallpapersAndTheFavouritesTabOpens() {
        val home = presenter()
        compose.setContent {
            CompositionLocalProvider(LocalLinkHandler provides AndroidLinkHandler(context)) {
                UnusedHomeScreen(home, null, {}, {}, OfferingsState.Loaded(), isFullScreen = false, onMenuClick = {},
                    generateWallpaper = { _, _, _ -> })
            }
        }
        // The first served slide (the paywall slide while locked) and for-you wallpaper "fy1" under the For You title.
        waitFor { pictures("Go Prime").isNotEmpty() && shows("For You") && pictures("fy1").isNotEmpty() }
        compose.onNodeWithText("Favourites").performClick()
        waitFor { shows("You haven't ❤\uFE0F any wallpapers yet!") }
        // The click also moves the presenter's navigation stack, whose active child is now
        // Favourites.
        assertTrue(home.stack.value.active.instance is NavItem.Favourites)
    }

    @Test
    fun aPromptInTheFeedGeneratesWithTheFirstModel() {
        // Signed in before the presenter is built; the wait below also requires signedIn.
        runBlocking { gateway.signInWithGoogle("local-google-id-token", null).getOrThrow() }
        val home = presenter()
        var generated: Pair<String, String>? = null
        compose.setContent {
            CompositionLocalProvider(LocalLinkHandler provides AndroidLinkHandler(context)) {
                UnusedHomeScreen(home, null, {}, {}, OfferingsState.Loaded(), isFullScreen = true, onMenuClick = {},
                    generateWallpaper = { prompt, _, model -> generated = prompt to model })
            }
        }
        waitFor { home.uiState.value.signedIn && home.uiState.value.aiModels.isNotEmpty() }
        // Scrolls the first scrollable container to index 0, so the top of the feed is composed.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(0)
        // The field showing "Home" is excluded, and the one other text field gets the prompt.
        compose.onAllNodes(hasSetTextAction()).filterToOne(hasText("Home").not()).performTextReplacement("a red fox")
        // The Generate row the typed prompt shows sits under the bottom bar in this small window: its click action.
        compose.onNodeWithText("Generate").performSemanticsAction(SemanticsActions.OnClick)
        // The model passed on is "flux", the first model served.
        assertEquals("a red fox" to "flux", generated)
    }
}
