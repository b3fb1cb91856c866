/*
 * Shows PromptInfoDialog for a community image that has a prompt and a model, taps Copy Prompt and
 * checks the result. The dialog is composed only while open is true. It gets a snackbar host from
 * the composition and reports through the MessageHost provided, which here just records messages.
 * A successful copy must put the prompt on the system clipboard, post one "Copied" message and set
 * open to false.
 */
package app.preview

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.model.WallpaperDomain
import app.model.WallpaperType
import feedback.rememberSnackbarHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.about.LocalHostProvider
import ui.about.MessageHost
import welridex.ai.RegisterActivityRule

@RunWith(RobolectricTestRunner::class)
class PromptInfoDialogTest {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test
    fun showsPromptAndModelAndCopiesThePrompt() {
        val messages = mutableListOf<String>()
        val messageHost = object : MessageHost {
            override fun isVisible() = false
            override fun showMessage(message: String, actionLabel: String?, withDismissAction: Boolean,
                                     duration: SnackbarDuration, onSnackbarResult: (SnackbarResult) -> Unit) { messages += message }
        }
        // Shared with the dialog, which closes itself by setting this to false; the if below then
        // removes the dialog from composition.
        val open = mutableStateOf(true)
        val wallpaper = WallpaperDomain("g1", "1", true, "u", "t", "", WallpaperType.CommunityGeneratedImages, null, "Stub", null,
            prompt = "a neon cat", modelUsed = "flux")
        compose.setContent {
            CompositionLocalProvider(LocalHostProvider provides messageHost) {
                // The call returns a function, which the trailing () invokes at once.
                if (open.value) PromptInfoDialog(open, wallpaper, rememberCoroutineScope(), rememberSnackbarHost())()
            }
        }
        compose.onNodeWithText("Prompt & Model Used").assertExists()
        compose.onNodeWithText("flux").assertExists()
        compose.onNodeWithText("Copy Prompt").performClick()
        // Lets the effects of the click finish before the clipboard and the messages are read.
        compose.waitForIdle()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
        // Reads the first item of the primary clip from the application's ClipboardManager.
        assertEquals("a neon cat", clipboard!!.primaryClip?.getItemAt(0)?.text.toString())
        assertEquals(listOf("Copied"), messages)
        assertFalse(open.value)
    }
}
