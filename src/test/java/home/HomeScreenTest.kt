package home

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import app.subscription.OfferingsState
import org.junit.Assert.assertTrue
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

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun pictures(description: String) = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes()

    @Test
    fun feedShowsTheServedWallpapersAndTheFavouritesTabOpens() {
        val home = presenter()
        compose.setContent {
            UnusedHomeScreen(home, null, {}, {}, OfferingsState.Loaded(), isFullScreen = false, onMenuClick = {},
                generateWallpaper = { _, _, _ -> })
        }
        // The served slide "Pick" and for-you wallpaper "fy1" under the For You section title.
        waitFor { pictures("Pick").isNotEmpty() && shows("For You") && pictures("fy1").isNotEmpty() }
        compose.onNodeWithText("Favourites").performClick()
        waitFor { shows("You haven't ❤\uFE0F any wallpapers yet!") }
        assertTrue(home.stack.value.active.instance is NavItem.Favourites)
    }
}
