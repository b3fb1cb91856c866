/*
 * Shared steps of the job tests: each waits for its target before acting, because the app fills
 * its screens from the fake backend asynchronously, and clicks through semantics actions where it
 * can. The steps build on one another: topBar locates the row through the spark pill, openMenu,
 * clickPremium and signIn act on that row, buyLifetime expects a paywall to be open already, and
 * backToHome keeps pressing back. scrollFeedTo and openFromFeed act only once every home section
 * has data, so a late section cannot push the target away. A failing test prints the texts of
 * every window.
 */
package welridex.ai.jobs

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.filter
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
import app.generation.LoadState
import app.rootnavigation.RootChild
import app.wallpaper.FavouriteDaoImpl
import app.wallpaper.data.SliderDatabase
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.kmp.StandInBilling
import org.junit.Rule
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import welridex.ai.StartedApp

/** What the job tests share: clicks by text or description, the texts of every window, the intent started. */
abstract class JobsBase : StartedApp() {
    /**
     * On a failure the rule prints every window's texts under the test's name, so the screen at
     * the moment of failure can be read in the log.
     */
    @get:Rule(order = 1) val dump = object : TestWatcher() {
        override fun failed(e: Throwable, d: Description) = println("SCREEN ${d.methodName}:\n" + allTexts().joinToString("\n"))
    }


    /**
     * Both go through tap, so they wait for the node and also reach texts that exist only in the
     * unmerged tree.
     */
    protected fun click(text: String) = tap(hasText(text))
    protected fun clickDesc(desc: String) = tap(hasContentDescription(desc))

    /** Clicks the first node matching once it shows: through its click action (a bar drawn over it does not take that), else by a tap. */
    protected fun tap(matcher: SemanticsMatcher) {
        // The wait looks in the unmerged tree, where every text shows even when merged into a
        // parent.
        waitFor(message = { "$matcher not in ${allTexts()}" }) { compose.onAllNodes(matcher, true).fetchSemanticsNodes().isNotEmpty() }
        // Found unmerged but not merged means the text is folded into an ancestor's semantics.
        if (compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
            // Some windows (the sign-in sheet) show the text only in the unmerged tree: click its nearest clickable ancestor.
            var node: SemanticsNode? = compose.onAllNodes(matcher, true).fetchSemanticsNodes()[0]
            // Walks up the parents until one carries a click action, the node that takes the click
            // for the text.
            while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
            // The action changes Compose state, so it runs on the UI thread, and waiting for idle
            // lets the next step see its result.
            compose.runOnUiThread { node!!.config[SemanticsActions.OnClick].action!!.invoke() }
            return compose.waitForIdle()
        }
        // A node with its own click action is clicked through it; otherwise performClick sends a
        // touch at the node's centre.
        val clickable = compose.onAllNodes(matcher and hasClickAction())
        if (clickable.fetchSemanticsNodes().isNotEmpty()) clickable[0].performSemanticsAction(SemanticsActions.OnClick)
        else compose.onAllNodes(matcher)[0].performClick()
    }

    /** The top bar's row: the premium button (while it shows), the title field, the spark pill and the menu button. */
    protected fun topBar(): SemanticsNodeInteractionCollection {
        waitFor { compose.onAllNodes(sparkPill).fetchSemanticsNodes().isNotEmpty() }
        // The spark pill's parent is the top bar's row, and its children are the row's buttons in
        // order.
        return compose.onAllNodes(sparkPill)[0].onParent().onChildren()
    }
    private val sparkPill = hasClickAction() and hasContentDescription("Spark Coin")

    /** Opens the about sheet through the top bar's menu button (it has no description; it is the row's last button). */
    protected fun openMenu() {
        // The menu button is the row's last child.
        topBar().onLast().performSemanticsAction(SemanticsActions.OnClick)
        waitForTexts("Fit Wallpaper to Screen")
    }

    /** Signs in through the sign-in sheet's "Continue with Google", opened by [button] (the about sheet's "Log In" by default; null: it is open). */
    protected fun signIn(button: String? = "Log In") {
        // Only the default button is reached through the menu; another text is clicked on the
        // current screen, and null clicks nothing and expects the sheet to be open.
        if (button == "Log In") openMenu()
        button?.let { click(it) }
        click("Continue with Google")
        // Signed in, the sheet shows its success, closes, and the sign-in step is left: wait until it is gone for good.
        waitFor(message = { "not signed in: ${allTexts()}" }) {
            // All three must hold: a Firebase user, the sheet's prompt gone from every window, and
            // the navigation's sign-in state back to None.
            FirebaseAuth.getInstance().currentUser != null && "Please Sign in to" !in allTexts() &&
                compose.activity.activityComponent.rootNavigationPresenter.signInState.value == LoadState.None
        }
    }

    /** The top bar's premium button: the button in the row's first place, shown once the user's lock state is known. */
    protected fun clickPremium() {
        // The row's first child is a container; its clickable children are the premium button,
        // present only once the lock state is known.
        fun premium() = topBar().onFirst().onChildren().filter(hasClickAction())
        waitFor { premium().fetchSemanticsNodes().isNotEmpty() }
        premium().onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Buys the lifetime plan on the paywall that shows (the billing stand-in lets it through) and waits for the server's grant. */
    protected fun buyLifetime() {
        // Approval comes before the click so this purchase goes through; the wait ends when the
        // backend has recorded any grant for the local user.
        StandInBilling.approveNextPurchase()
        click("Unlock Lifetime")
        waitFor { backend.grants[FirebaseAuth.LOCAL_UID].orEmpty().isNotEmpty() }
    }

    /** A button that shows neither text nor a description (the top bar's menu and premium buttons; the spark pill has both). */
    protected fun iconOnly(node: SemanticsNode) =
        SemanticsProperties.Text !in node.config && SemanticsProperties.ContentDescription !in node.config

    /** The number the preview's counter shows ("Wall. 3"). */
    protected fun counter() = texts().let { it.getOrNull(it.indexOf("Wall. ") + 1) }
    /** The system back button. */
    protected fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    /** The root stack's active screen. */
    protected fun root() = compose.activity.activityComponent.rootNavigationPresenter.childStack.value.active.instance
    /**
     * Robolectric records each started activity; every call takes the oldest intent not yet taken.
     */
    protected fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    protected fun openTab(name: String) { waitForTexts(name); click(name) }
    /**
     * The home feed is the scrollable list that holds a "Browse all" link, which sets it apart
     * from other lists.
     */
    private fun feed() = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Browse all", true, true)))

    /** Goes back until the Home screen is the root's screen (a screen busy with a purchase takes a while to let go). */
    protected fun backToHome() = waitFor(message = { "not back home: ${allTexts()}" }) {
        (root() is RootChild.Home).also { if (!it) back() }
    }

    /**
     * Opens a new driver on the app's database on each call and reads every favourite row.
     */
    protected fun favourites() = FavouriteDaoImpl(SliderDatabase(DriverFactory(compose.activity).createDriver())).getAll()

    /** Clicks a button of the preview's side column, counted up from Share (1 favourite, 2 creator, 3 download, 4 series). */
    protected fun reelButton(aboveShare: Int): SemanticsNodeInteraction {
        // The side column's children in order; Share is found among them by its description.
        val siblings = compose.onAllNodesWithContentDescription("Share")[0].onParent().onChildren()
        val share = siblings.fetchSemanticsNodes().indexOfFirst {
            it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Share") == true
        }
        // Counting back from Share: with Share at index 4, aboveShare 1 picks index 3, the
        // favourite button; the button is clicked and returned.
        return siblings[share - aboveShare].also { it.performSemanticsAction(SemanticsActions.OnClick) }
    }

    /** Types into the Home feed's prompt field, once it has loaded with the models. */
    protected fun typePrompt(text: String) {
        // Scrolling to the field throws until it is composed, and runCatching turns that into
        // another poll.
        waitFor { runCatching { feed().performScrollToNode(hasSetTextAction()) }.isSuccess }
        compose.onNode(hasSetTextAction()).performTextInput(text)
    }

    /**
     * Scrolls the Home feed to [section] once every section has loaded: they load in any order, and one arriving
     * above the shown one (the feed's items have no keys) would push it out of view again.
     */
    protected fun scrollFeedTo(section: String) = waitFor(message = { "no $section in the feed: ${allTexts()}" }) {
        feedLoaded() && runCatching { feed().performScrollToNode(hasText(section)) }.isSuccess
    }
    /**
     * False when Home is not the active screen; true only when all eight home lists hold at least
     * one item.
     */
    private fun feedLoaded() = (root() as? RootChild.Home)
        ?.presenter?.uiState?.value?.run {
            listOf(aiModels, slides, forYouWallpapers, featuredSeries, premiumWallpapers, desktopWallpapers, liveWallpapers, communityGenerations)
                .none { it.isEmpty() }
        } == true

    /** Opens a wallpaper of the Home feed in the preview. */
    protected fun openFromFeed(id: String, section: String = "For You", shown: String = "Share") {
        // shown is a text the opened screen displays, "Share" for the image preview.
        scrollFeedTo(section)
        clickDesc(id)
        waitForTexts(shown)
    }
}
