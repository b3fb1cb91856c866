/*
 * Renders WallpaperImage for one live wallpaper and checks two things: its "Free" label is shown,
 * and tapping that label reaches the onClick passed in.
 */
package app.navigation

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.model.WallpaperDomain
import app.model.WallpaperType
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import welridex.ai.RegisterActivityRule

/** A free live wallpaper's card shows the Free pill and passes its tap on. */
@RunWith(RobolectricTestRunner::class)
class WallpaperImageTest {
    /**
     * Order 0 makes this the outer rule, so it is applied before the compose rule and torn down
     * after it.
     */
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test
    fun freeLiveCardShowsPillAndClicks() {
        var clicked = false
        // The arguments are positional, and the image URL points at loopback.
        val live = WallpaperDomain("l1", "1", false, "http://127.0.0.1/l1.jpg", "", "", WallpaperType.LiveWallpaper, null, null, null)
        compose.setContent { WallpaperImage(wallpaper = live, onClick = { clicked = true }) }
        compose.onNodeWithText("Free").assertIsDisplayed().performClick()
        assertTrue(clicked)
    }
}
