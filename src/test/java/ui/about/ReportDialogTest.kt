/*
 * Checks that ReportDialog keeps Submit disabled until a reason is chosen and, for Other, until a
 * description is typed. It then checks that one submit sends one ReportRequest and shows one
 * message. Sent requests and messages are collected in lists that the final assertions compare.
 */
package ui.about

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import network.request.ReportRequest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import welridex.ai.RegisterActivityRule

@RunWith(RobolectricTestRunner::class)
class ReportDialogTest {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test
    fun otherReasonNeedsText() {
        val sent = mutableListOf<ReportRequest>()
        val messages = mutableListOf<String>()
        val messageHost = object : MessageHost {
            override fun isVisible() = false
            override fun showMessage(message: String, actionLabel: String?, withDismissAction: Boolean,
                                     duration: SnackbarDuration, onSnackbarResult: (SnackbarResult) -> Unit) { messages += message }
        }
        compose.setContent {
            // The first lambda receives each submitted request; the second is a no-op.
            CompositionLocalProvider(LocalHostProvider provides messageHost) { ReportDialog({ sent += it }) {} }
        }
        compose.onNodeWithText("Submit").assertIsNotEnabled()
        compose.onNodeWithText("Other").performClick()
        // Choosing Other is not enough while its description field is still empty.
        compose.onNodeWithText("Submit").assertIsNotEnabled()
        compose.onNodeWithText("Please describe the reason").performTextInput("spam")
        compose.waitForIdle()
        // Invokes OnClick as a semantics action rather than injecting a touch at the node's
        // bounds.
        compose.onNodeWithText("Submit").assertIsEnabled().performSemanticsAction(SemanticsActions.OnClick)
        // The request holds the chosen reason label and the typed text.
        assertEquals(listOf(ReportRequest("Other", "spam")), sent)
        // The confirmation goes through the message host provided above.
        assertEquals(listOf("Objection Submitted."), messages)
    }
}
