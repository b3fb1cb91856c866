/*
 * Composes three resource lookups in one content block, copies their results into local variables,
 * then waits for the loads before asserting on them. RegisterActivityRule has order 0, which makes
 * it the outer rule, so it is in place before the compose rule starts.
 */
package app.resources.icons

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.test.junit4.createComposeRule
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import welridex.ai.RegisterActivityRule

/** The Res accessors point at asset files that exist and load: a vector, a PNG and a string. */
@RunWith(RobolectricTestRunner::class)
class ResTest {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test
    fun drawablesAndStringLoad() {
        // Size.Unspecified and "" mean "not loaded yet", which the wait below polls for.
        var vector = Size.Unspecified
        var png = Size.Unspecified
        var text = ""
        compose.setContent {
            vector = painterResource(Res.drawable.ic_heart_fill).intrinsicSize
            png = painterResource(Res.drawable.premium).intrinsicSize
            text = stringResource(Res.string.signin_button_caption)
        }
        // Polls only the string and the PNG for up to 5 000 ms; the vector gets no exact size,
        // only a positive width.
        compose.waitUntil(5_000) { text.isNotEmpty() && png != Size.Unspecified }
        assertEquals("Sign in", text)
        assertEquals(Size(24f, 24f), png)
        assertTrue(vector.width > 0f)
    }
}
