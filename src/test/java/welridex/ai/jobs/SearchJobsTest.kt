/*
 * Robolectric UI tests walk the search and favourites flows through JobsBase helpers and the
 * compose test rule. They check the texts shown, the intent started and the stored favourites.
 * Each test opens a tab, types or taps, and then waits for the expected text before it asserts, so
 * the checks run only once the screen has caught up.
 */
package welridex.ai.jobs

import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 11-14: search, recommendations and tags, remix lists, favourites, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest : JobsBase() {
    @Test
    fun searchWithNoResultsOffersARequestEmail() {
        openTab("Search")
        // No wallpaper matches this query, so the empty result must offer the request button.
        compose.onNode(hasSetTextAction()).performTextInput("zebra")
        waitForTexts("Send request")
        click("Send request")
        // Lets the tap be handled before the started intent is read below.
        compose.waitForIdle()
        val mail = started()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("Wallpaper Request", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun searchByQueryShowsMatchingWallpapers() {
        openTab("Search")
        compose.onNode(hasSetTextAction()).performTextInput("city")
        waitForTexts("fy2")
    }

    @Test
    fun recommendationAndTagChipSearch() {
        openTab("Search")
        clickDesc("Neon")
        // The chip must put its query, in lower case, into the search field.
        compose.onNode(hasSetTextAction()).assert(hasText("neon"))
        waitForTexts("s2")
        // "cit" finds the City wallpapers; the tag search offers "city", which is not one of their tags as written
        compose.onNode(hasSetTextAction()).performTextReplacement("cit")
        click("city")
        compose.onNode(hasSetTextAction()).assert(hasText("city"))
        waitForTexts("fy2")
    }

    @Test
    fun favouritesTabShowsItsEmptyMessageThenTheWallpaperFavouritedInThePreview() {
        openTab("Favourites")
        waitForTexts("You haven't ❤\uFE0F any wallpapers yet!")
        // fy1 must be absent here, so finding it at the end proves that the favourite set in the
        // preview reached this tab.
        assertFalse("fy1" in allTexts())
        openTab("Home")
        openFromFeed("fy1")
        reelButton(1)
        // Leaving before the favourite is stored would let the Favourites tab open without it.
        waitFor { favourites().isNotEmpty() }
        back()
        openTab("Favourites")
        waitForTexts("fy1")
    }

    @Test
    fun aFavouritedDesktopWallpaperOpensFromTheFavouritesTabAtItself() {
        openFromFeed("d1", "MaxView (Desktop)")
        // A desktop favourite is for premium users: signed out it asks to sign in (the preview stays), then offers the plans.
        reelButton(1)
        signIn(null)
        reelButton(1)
        buyLifetime()
        // The preview reads the entitlements when it opens.
        backToHome()
        openFromFeed("d1", "MaxView (Desktop)")
        reelButton(1)
        waitFor { favourites().any { it.id == "d1" } }
        back()
        openTab("Favourites")
        clickDesc("d1")
        // The preview pages through the favourites (here d1 alone), opened at the one tapped.
        waitForTexts("Share")
        assertEquals("1", counter())
    }
}
