package welridex.ai

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: MainActivity over the backend stand-in shows the Home tab filled from it; prints the screen's text and image descriptions. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : StartedApp() {
    @Test
    fun homeTabShowsTheFeedFromTheBackend() {
        try {
            waitForTexts("For You", "Pick", "fy1")
        } finally {
            println(texts().joinToString("\n"))
        }
    }
}
