package welridex.ai.jobs

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import app.cache.DriverFactory
import app.wallpaper.WallpaperTypeRepository
import app.wallpaper.data.SliderDatabase
import com.google.firebase.auth.FirebaseAuth
import java.time.Duration
import org.junit.Rule
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import welridex.ai.StartedApp

/** What the job tests share: clicks by text or description, the texts of every window, the intent started. */
abstract class JobsBase : StartedApp() {
    @get:Rule(order = 1) val dump = object : TestWatcher() {
        override fun failed(e: Throwable, d: Description) = println("SCREEN ${d.methodName}:\n" + allTexts().joinToString("\n"))
    }


    protected fun click(text: String) = tap(hasText(text))
    protected fun clickDesc(desc: String) = tap(hasContentDescription(desc))

    /** Clicks the first node matching once it shows: through its click action (a bar drawn over it does not take that), else by a tap. */
    protected fun tap(matcher: SemanticsMatcher) {
        waitFor(message = { "$matcher not in ${allTexts()}" }) { compose.onAllNodes(matcher, true).fetchSemanticsNodes().isNotEmpty() }
        if (compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
            // Some windows (the sign-in sheet) show the text only in the unmerged tree: click its nearest clickable ancestor.
            var node: SemanticsNode? = compose.onAllNodes(matcher, true).fetchSemanticsNodes()[0]
            while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
            compose.runOnUiThread { node!!.config[SemanticsActions.OnClick].action!!.invoke() }
            return compose.waitForIdle()
        }
        val clickable = compose.onAllNodes(matcher and hasClickAction())
        if (clickable.fetchSemanticsNodes().isNotEmpty()) clickable[0].performSemanticsAction(SemanticsActions.OnClick)
        else compose.onAllNodes(matcher)[0].performClick()
    }

    /** Opens the about sheet: the top bar's menu button has no description; it is the right-most small icon-only clickable of the top row. */
    protected fun openMenu() {
        waitForTexts("Lumio")
        // The sheet always has the fit switch; a click the bar did not take yet is repeated.
        repeat(3) {
            val menu = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
                .filter { it.boundsInRoot.center.y < 80 && it.size.width < 80 && iconOnly(it) }.maxBy { it.boundsInRoot.right }
            compose.onNode(SemanticsMatcher("node ${menu.id}") { it.id == menu.id }).performSemanticsAction(SemanticsActions.OnClick)
            if (runCatching { waitForTexts("Fit Wallpaper to Screen", seconds = 5) }.isSuccess) return
        }
        throw AssertionError("no about sheet in ${allTexts()}")
    }

    /** Signs in through the sign-in sheet's "Continue with Google", opened by [button] (the about sheet's "Log In" by default). */
    protected fun signIn(button: String = "Log In") {
        if (button == "Log In") openMenu()
        click(button)
        click("Continue with Google")
        waitFor { FirebaseAuth.getInstance().currentUser != null && "Continue with Google" !in allTexts() }
        // A second after signing in, the root pops its top screen (meant for a sign-in screen): let that pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /** A button that shows neither text nor a description (the top bar's menu and premium buttons; the spark pill has both). */
    protected fun iconOnly(node: SemanticsNode) =
        SemanticsProperties.Text !in node.config && SemanticsProperties.ContentDescription !in node.config

    /** The number the preview's counter shows ("Wall. 3"). */
    protected fun counter() = texts().let { it.getOrNull(it.indexOf("Wall. ") + 1) }
    /** The system back button. */
    protected fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    protected fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    protected fun openTab(name: String) { waitForTexts(name); click(name) }
    private fun feed() = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Browse all")))

    protected fun favourites() = WallpaperTypeRepository(SliderDatabase(DriverFactory(compose.activity).createDriver())).getAll()

    /** Clicks a button of the preview's side column, counted up from Share (1 favourite, 2 creator, 3 download, 4 series). */
    protected fun reelButton(aboveShare: Int): SemanticsNodeInteraction {
        val siblings = compose.onAllNodesWithContentDescription("Share")[0].onParent().onChildren()
        val share = siblings.fetchSemanticsNodes().indexOfFirst {
            it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Share") == true
        }
        return siblings[share - aboveShare].also { it.performSemanticsAction(SemanticsActions.OnClick) }
    }

    /**
     * Types into the Home feed's prompt field. Its item loads with the models, above the sections, and the feed keeps
     * its first item in place: the field may be above the viewport, so the feed is scrolled to it.
     */
    protected fun typePrompt(text: String) {
        waitForTexts("Browse all")
        waitFor { runCatching { feed().performScrollToNode(hasSetTextAction()) }.isSuccess }
        compose.onNode(hasSetTextAction()).performTextInput(text)
    }

    /** Opens a wallpaper of the Home feed in the preview. */
    protected fun openFromFeed(id: String, section: String = "For You", shown: String = "Share") {
        waitForTexts("Browse all")
        feed().performScrollToNode(hasText(section))
        clickDesc(id)
        waitForTexts(shown)
    }
}
