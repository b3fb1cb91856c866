/*
 * Drives RemixStatusNotification through four generation states by reassigning one observed state,
 * and records each callback it fires as a string. Clicks fall between state changes, so each
 * recorded call belongs to the state shown at that moment.
 */
package ui.about

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.generation.GenerationState
import app.generation.GenerationType
import app.generation.NoRequestsRemaining
import app.generation.RequestFailed
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import welridex.ai.RegisterActivityRule

/** The generation banner: progress, View on the result, Retry on a failure, out-of-sparks on no balance. */
@RunWith(RobolectricTestRunner::class)
class RemixStatusNotificationTest {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test
    fun bannerFollowsTheGenerationState() {
        // Held in mutableStateOf, so each assignment recomposes the banner before the next node
        // lookup, which waits for idle.
        var state: GenerationState by mutableStateOf(GenerationState.Progress(GenerationType.WALLPAPER))
        val calls = mutableListOf<String>()
        compose.setContent {
            RemixStatusNotification(
                generationState = state,
                onRetry = { calls += "retry $it" },
                resetState = { calls += "reset" },
                showOutOfSparksDialog = { calls += "sparks" },
                navigateToPreviewScreen = { id, type -> calls += "open $id $type" }
            )
        }
        compose.onNodeWithText("Generating...").assertExists()
        // Completed with id w7, so the View click records "open w7 WALLPAPER".
        state = GenerationState.Completed(GenerationType.WALLPAPER, "w7", "http://127.0.0.1/w7.png")
        compose.onNodeWithContentDescription("View").performClick()
        // Retry passes the failed state's type, which records "retry REMIX".
        state = GenerationState.Failed(RequestFailed.instance, type = GenerationType.REMIX)
        compose.onNodeWithText("Remix failed").assertExists()
        compose.onNodeWithContentDescription("Retry").performClick()
        // No click follows here: the out-of-sparks callback fires from the state alone.
        // waitForIdle lets that recomposition run before the check.
        state = GenerationState.Failed(NoRequestsRemaining.instance, type = GenerationType.REMIX)
        compose.waitForIdle()
        // resetState is never called along this path, so no "reset" entry appears.
        assertEquals(listOf("open w7 WALLPAPER", "retry REMIX", "sparks"), calls)
    }
}
