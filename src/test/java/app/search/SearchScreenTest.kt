/*
 * Drives SearchScreen from a hand-built SearchComponent and a query held in a mutableStateOf, so
 * the test changes the query from outside the composition and waits for the screen to react. Link
 * opening and e-mail sending go through CompositionLocals replaced by inline objects; the e-mail
 * one records each subject it receives. The steps depend on their order: recommendations with no
 * query, then a matching query, then one with no matches and the request button.
 */
package app.search

import android.app.Activity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import app.WiredGraphTest
import app.favourites.RecommendationRepository
import app.favourites.SearchRepository
import app.paywall.EntitlementRepository
import app.rootnavigation.AdmobInterstitialAdsHandler
import app.wallpaper.CommonWallpaperDaoImpl
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import platform.LinkHandler
import platform.EmailSender
import platform.LocalLinkHandler
import platform.LocalEmailSender
import welridex.ai.RegisterActivityRule

/** The search tab shows the backend's recommendations and a query's tag chips; a query without results offers a request e-mail. */
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest : WiredGraphTest() {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test
    fun recommendationsTagChipsAndARequestWhenNothingIsFound() {
        // "neon city" is the tag chip the second wait looks for once "neon" is typed.
        backend.tags = listOf("neon", "neon city")
        val sent = mutableListOf<String>()
        // The two leading lambdas are empty because this test only checks what is drawn.
        val component = SearchComponent(
            DefaultComponentContext(LifecycleRegistry()), { _, _, _ -> }, { _, _ -> }, EntitlementRepository(userData), prefs, gateway,
            SearchRepository(api, CommonWallpaperDaoImpl(db)), RecommendationRepository(api), dispatchers, api,
            AdmobInterstitialAdsHandler(Robolectric.buildActivity(Activity::class.java).setup().get()),
        )
        val query = mutableStateOf("")
        compose.setContent {
            CompositionLocalProvider(
                LocalLinkHandler provides object : LinkHandler { override suspend fun open(url: String) {} },
                LocalEmailSender provides object : EmailSender { override suspend fun send(subject: String, body: String) = Result.success(Unit).also { sent += subject } },
            ) {
                // The 40.dp end padding feeds the layout check below; the paywall callback and the
                // trailing lambda do nothing.
                SearchScreen(component, PaddingValues(end = 40.dp), rememberLazyStaggeredGridState(), query.value, { query.value = it }, navigateToPaywallScreen = {}) {}
            }
        }
        // "Neon" appears as a recommendation before any query is typed.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Neon").fetchSemanticsNodes().isNotEmpty() }
        // the grid keeps 16.dp inside the end inset
        val width = compose.onRoot().getBoundsInRoot().right
        // 56.dp is the 40.dp end padding plus the 16.dp kept inside it; with a 360.dp wide root,
        // "Mine" must end at 304.dp, within 1.dp.
        assertEquals((width - 56.dp).value, compose.onNodeWithText("Mine").getBoundsInRoot().right.value, 1f)
        // Writing the state recomposes the screen with the new query.
        query.value = "neon"
        compose.waitUntil(10_000) { compose.onAllNodesWithText("neon city").fetchSemanticsNodes().isNotEmpty() }
        query.value = "zzz"
        // Matched as a substring, so the node's text may hold more around the phrase.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("No results found", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Send request").performClick()
        // The send runs in a suspend function, so the test waits rather than checking at once, and
        // exactly one subject must be recorded.
        compose.waitUntil(5_000) { sent == listOf("Wallpaper Request") }
    }
}
