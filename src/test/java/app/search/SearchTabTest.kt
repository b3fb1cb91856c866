/*
 * Exercises SearchComponent's state flows directly, without UI. A single collector on the IO
 * dispatcher keeps a subscriber on uiState, and a helper blocks until a flow reaches a wanted
 * value. Opened previews are captured as triples. Ad displays are counted by wrapping the real
 * handler through delegation and overriding only show. Each test cancels the collector as its last
 * step.
 */
package app.search

import android.app.Activity
import app.WiredGraphTest
import app.favourites.RecommendationRepository
import app.favourites.SearchRepository
import app.model.AdHandler
import app.model.WallpaperType
import app.paywall.EntitlementRepository
import app.rootnavigation.AdmobInterstitialAdsHandler
import app.wallpaper.CommonWallpaperDaoImpl
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The search rules, with the component built from the arguments the activity graph gives it. */
@RunWith(RobolectricTestRunner::class)
class SearchTabTest : WiredGraphTest() {
    private val admob = AdmobInterstitialAdsHandler(Robolectric.buildActivity(Activity::class.java).setup().get())
    private var adsShown = 0
    private val opened = mutableListOf<Triple<String, WallpaperType, String?>>()
    private val component = SearchComponent(
        DefaultComponentContext(LifecycleRegistry()), { id, type, query -> opened += Triple(id, type, query) }, { _, _ -> },
        EntitlementRepository(userData), prefs, gateway, SearchRepository(api, CommonWallpaperDaoImpl(db)), RecommendationRepository(api),
        dispatchers, api, object : AdHandler by admob {
            // Counts every call to show after delegating it, whether or not the ad runs onSuccess.
            override fun show(onSuccess: () -> Unit) = admob.show(onSuccess).also { adsShown++ }
        },
    )
    /**
     * Started when the test instance is built, so it is already collecting before each test's
     * first wait.
     */
    private val watcher = CoroutineScope(Dispatchers.IO).launch { component.uiState.collect {} }

    /**
     * Suspends on the flow until check passes and returns that value; a state that never arrives
     * fails with a timeout after 10 000 ms instead of hanging.
     */
    private fun <T> StateFlow<T>.await(check: (T) -> Boolean): T = runBlocking { withTimeout(10_000) { first(check) } }
    /**
     * Sorted so the assertions do not depend on result order.
     */
    private fun ids() = component.uiState.value.wallpapers.map { it.id }.sorted()

    @Test
    fun queryIsNormalisedDebouncedAndFlagsNoResultsAfterASecond() {
        // Eight wallpapers is the list before any query.
        component.uiState.await { it.wallpapers.size == 8 }
        component.setQuery("Neon Wallpapers")
        // 250 ms is still within the debounce, so the list must still hold the unfiltered eight.
        Thread.sleep(250)
        assertEquals(8, ids().size)
        component.uiState.await { it.wallpapers.size == 4 }
        assertEquals(listOf("s1", "s2", "s3", "s4"), ids())
        component.openSearchPreview("s1", "Neon Wallpapers")
        // The query is passed as "Neon Wallpapers" but recorded as "neon", lowercased with the
        // second word dropped.
        assertEquals(Triple("s1", WallpaperType.Search, "neon"), opened.single())

        component.setQuery("zzz")
        component.uiState.await { it.wallpapers.isEmpty() }
        // An empty list alone does not raise noResults; the flag turns true only later, which the
        // next wait observes.
        assertFalse(component.noResults.value)
        component.noResults.await { it }
        watcher.cancel()
    }

    @Test
    fun recommendationsInOrderAndTagChipsLeaveOutTheResultsTagsAndStopAtTwelve() {
        // Fifteen tags: "neon" itself plus neon1 to neon14.
        backend.tags = listOf("neon") + (1..14).map { "neon$it" }
        component.uiState.await { state -> state.recommendations.map { it.searchQuery } == listOf("nature", "neon") }
        component.setQuery("neon")
        component.uiState.await { it.wallpapers.size == 4 }
        component.onScrolledToTop()
        // Of the fifteen tags, only neon1 to neon11 come back, in order; "neon" is absent.
        assertEquals((1..11).map { "neon$it" }, component.uiState.await { it.tags.isNotEmpty() }.tags)
        watcher.cancel()
    }

    @Test
    fun signedOutUsersSeeTheAdBeforeEveryThirdPreview() {
        component.uiState.await { it.wallpapers.size == 8 }
        // Four previews go through showAdThen: every one opens, and an ad shows on two of them.
        repeat(4) { component.showAdThen { component.openSearchPreview("s${it + 1}", null) } }
        assertEquals(4 to 2, opened.size to adsShown)
        watcher.cancel()
    }
}
