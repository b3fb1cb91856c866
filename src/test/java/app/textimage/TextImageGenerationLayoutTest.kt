/*
 * Renders TextImageGenerationLayout with no models, records the prompt its onClick receives, then
 * replaces the single text field's content twice to check the 100-character boundary. The link
 * handler CompositionLocal is supplied with the Android implementation built on the test
 * application.
 */
package app.textimage

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ApplicationProvider
import app.system.AndroidLinkHandler
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platform.LocalLinkHandler
import welridex.ai.RegisterActivityRule

/** A prompt of up to 100 characters can be generated; a longer one hides the Generate button. */
@RunWith(RobolectricTestRunner::class)
class TextImageGenerationLayoutTest {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test
    fun promptLimitIsHundredCharacters() {
        var sent: String? = null
        val app = ApplicationProvider.getApplicationContext<Application>()
        compose.setContent {
            CompositionLocalProvider(LocalLinkHandler provides AndroidLinkHandler(app)) {
                TextImageGenerationLayout(
                    models = emptyList(), onClick = { prompt, _ -> sent = prompt }, enabled = true,
                    onMoreClick = {}, selectedModel = null, updateModel = {}
                )
            }
        }
        val field = compose.onNode(hasSetTextAction())
        // 101 characters is one past the limit, so the counter reads 101/100 and Generate is gone.
        field.performTextReplacement("a".repeat(101))
        compose.onNodeWithText("101/100").assertExists()
        compose.onNodeWithText("Generate").assertDoesNotExist()
        // Replacing the text rather than appending to it brings it to exactly 100, the largest
        // accepted length.
        field.performTextReplacement("b".repeat(100))
        compose.onNodeWithText("Generate").assertIsEnabled().performClick()
        // onClick received the prompt unchanged, at full length.
        assertEquals("b".repeat(100), sent)
    }
}
