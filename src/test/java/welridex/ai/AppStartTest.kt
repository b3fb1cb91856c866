package welridex.ai

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import backend.BackendStub
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import wallpaper.WallpaperSetterTest
import welridex.ai.features.main.MainActivity

/** The start: MainActivity over the backend stand-in shows the Home tab filled from it; prints the screen's text and image descriptions. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallpaperSetterTest.FlagsShadow::class])
class AppStartTest {
    private val backend = BackendStub().start().also { System.setProperty("welridex.backend", it.url) }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private fun texts(node: SemanticsNode = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + node.children.flatMap { texts(it) }

    @Test
    fun homeTabShowsTheFeedFromTheBackend() {
        try {
            compose.waitUntil(20_000) { texts().containsAll(listOf("For You", "Pick", "fy1")) }
        } finally {
            println(texts().joinToString("\n"))
        }
    }

    @After fun stop() {
        System.clearProperty("welridex.backend")
        backend.close()
    }
}
