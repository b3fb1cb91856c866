/*
 * Builds WallpaperPreviewComponent the way the activity graph does, over the database, API, prefs
 * and backend from WiredGraphTest. It checks how the component lists, locks, downloads, applies,
 * upscales and reports wallpapers. Each component gets its own Robolectric activity for
 * AndroidImagePreviewPlatform, and one AdHandler that is always ready and rewards at once.
 * Asynchronous results are awaited with until, which keeps the main looper running while it polls,
 * and backend side effects are checked through the counts and reports the backend records. The
 * last two tests render ImagePreviewScreen with inert link, share and message hosts and drive it
 * by text and semantics.
 */
package app.preview

import android.app.WallpaperManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import app.favourites.ForYouRepository
import app.favourites.WallpapersParam
import app.subscription.OfferingsState
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import platform.LinkHandler
import platform.ShareHandler
import platform.LocalLinkHandler
import platform.LocalShareHandler
import ui.about.LocalHostProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import welridex.ai.clearFileProviderRoots
import app.WiredGraphTest
import app.core.AppRepository
import app.favourites.UpscaleService
import app.model.AdHandler
import app.model.DownloadAdState
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.paywall.EntitlementRepository
import app.wallpaper.LiveWallpaperDaoImpl
import app.wallpaper.UserAiGenerationDaoImpl
import app.wallpaper.CommonWallpaperDaoImpl
import app.wallpaper.UserRemixGenerationDaoImpl
import app.wallpaper.DesktopWallpaperDaoImpl
import app.wallpaper.WallpaperItemRepository
import app.wallpaper.ForYouWallpaperDaoImpl
import app.wallpaper.WallpaperSeriesRepository
import app.wallpaper.SeriesWallpaperDaoImpl
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import files.FileController
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import network.request.ReportRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ui.about.MessageHost
import ui.about.WallpaperTarget
import wallpaper.WallpaperSetter
import welridex.ai.RegisterActivityRule

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [wallpaper.WallpaperSetterTest.FlagsShadow::class])
class WallpaperPreviewComponentTest : WiredGraphTest() {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    private val forYouDao = ForYouWallpaperDaoImpl(db)
    private val seriesDao = SeriesWallpaperDaoImpl(db)
    private val adShows = mutableListOf<String>()
    /**
     * Passed for all three ad handlers. show records the call and runs onSuccess immediately, so
     * the reward path continues within the same call.
     */
    private val rewardedAd = object : AdHandler {
        override fun isReady() = true
        override fun show(onSuccess: () -> Unit) { adShows += "rewarded"; onSuccess() }
    }

    /** Built as InjectActivityComponent's preview factory builds it. */
    private fun component(type: WallpaperType, id: String = "fy1", query: String? = null): WallpaperPreviewComponent {
        // Each component gets a fresh activity and a Coil singleton with the platform ImageDecoder
        // off, both set up before building the platform that saves and applies images.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(activity).imageDecoderEnabled(false).build())
        clearFileProviderRoots()
        val appRepository = AppRepository(dispatchers, api, userData, gateway, prefs, forYouDao, seriesDao,
            DesktopWallpaperDaoImpl(db), CommonWallpaperDaoImpl(db), LiveWallpaperDaoImpl(db), WallpaperSeriesRepository(db),
            WallpaperItemRepository(db), UserAiGenerationDaoImpl(db), UserRemixGenerationDaoImpl(db), appInfo)
        val favouritesRepository = app.core.FavouritesRepository(userData, dispatchers, favourites, gateway, seriesDao,
            forYouDao, DesktopWallpaperDaoImpl(db), LiveWallpaperDaoImpl(db), system)
        val platform = AndroidImagePreviewPlatform(WallpaperSetter(activity, WallpaperManager.getInstance(activity)),
            FileController(activity), activity, appInfo)
        // id picks the wallpaper the preview opens at, query picks the category or series that
        // filters the list, and the navigation callbacks are no-ops.
        return WallpaperPreviewComponent(DefaultComponentContext(LifecycleRegistry()), id, type, query, { _, _, _ -> }, {},
            appRepository, favouritesRepository, prefs, UpscaleService(api, prefs, gateway, UserRemixGenerationDaoImpl(db), UserAiGenerationDaoImpl(db), appInfo),
            prefs, EntitlementRepository(userData), dispatchers, rewardedAd, rewardedAd, rewardedAd, platform, CommonWallpaperDaoImpl(db))
    }

    /**
     * Polls condition, running pending main-looper work and sleeping 20 ms between tries, and
     * fails with the label after ten seconds, which is about 500 tries at most. Idling the looper
     * is what lets work posted to the main thread make progress while the test thread waits.
     */
    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Signs in and replaces the user's document, so the unlocked list holds exactly the given
     * series ids.
     */
    private fun signInWith(vararg unlocked: String) = runBlocking {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null))
        firestore.collection("users").document(FirebaseAuth.LOCAL_UID).set(mapOf("unlockedSeries" to unlocked.toList()))
    }

    @Test
    fun aListsCategoryOrSeriesPagesThroughItsOwnWallpapersAndAllThroughTheWholeList() {
        // Fills both tables straight from the API so that the component reads from the database.
        runBlocking { forYouDao.insertAll(api.getForYouWallpapers()); seriesDao.insertAll(api.getSeriesWallpapers()) }
        // Takes the first list the wallpapers flow emits and sorts its ids, which makes the check
        // independent of order.
        fun ids(type: WallpaperType, query: String?) = runBlocking { component(type, query = query).wallpapers.first().map { it.id }.sorted() }
        // A ForYou category keeps only its own wallpapers, while "All" keeps every one. For
        // Series, the query names a series, and null keeps all four.
        assertEquals(listOf("fy1", "fy3"), ids(WallpaperType.ForYou, "Nature"))
        assertEquals(listOf("fy1", "fy2", "fy3"), ids(WallpaperType.ForYou, "All"))
        assertEquals(listOf("s3", "s4"), ids(WallpaperType.Series, "ocean"))
        assertEquals(listOf("s1", "s2", "s3", "s4"), ids(WallpaperType.Series, null))
    }

    @Test
    fun lockedSeriesNeedsPremiumUntilTheSeriesIsBought() {
        runBlocking { seriesDao.insertAll(api.getSeriesWallpapers()) }
        // Signed in with nothing unlocked.
        signInWith()
        val locked = component(WallpaperType.Series)
        // Waits for the lock states to load so that the download decision does not run before
        // them.
        until("lock states") { locked.lockStates.value.isNotEmpty() }
        locked.downloadWallpaper(WallpaperType.Series, "s1", "u", true)
        // Because the series is locked, this download stops at RequiresPremium.
        assertEquals(DownloadState.RequiresPremium, locked.downloadState.value)

        signInWith("neon")
        val bought = component(WallpaperType.Series)
        until("lock states") { bought.lockStates.value.isNotEmpty() }
        bought.downloadWallpaper(WallpaperType.Series, "s1", "u", false)
        // With neon unlocked, this call ends at ShowUsageAlert.
        assertEquals(DownloadState.ShowUsageAlert, bought.downloadState.value)
    }

    @Test
    fun freeUserDownloadsAfterTheRewardedAdAndTheDownloadIsCounted() {
        // The first call stops at the usage alert. The second only marks an ad as required and
        // does not show one yet.
        val preview = component(WallpaperType.ForYou)
        preview.downloadWallpaper(WallpaperType.ForYou, "fy1", backend.url + "img/fy1.png", false)
        assertEquals(DownloadState.ShowUsageAlert, preview.downloadState.value)
        preview.downloadWallpaper(WallpaperType.ForYou, "fy1", backend.url + "img/fy1.png", true)
        assertEquals(DownloadAdState.AD_REQUIRED, preview.downloadAdState.value)
        assertTrue(adShows.isEmpty())
        val messageHost = object : MessageHost {
            override fun isVisible() = false
            override fun showMessage(message: String, actionLabel: String?, withDismissAction: Boolean,
                                     duration: SnackbarDuration, onSnackbarResult: (SnackbarResult) -> Unit) {}
        }
        val wallpaper = WallpaperDomain("fy1", "1", true, "u", "t", "", WallpaperType.ForYou, null, "Stub", null)
        compose.setContent {
            // Renders the sheet's content directly so that its WATCH AD button can be tapped. The
            // tap shows the rewarded ad, and its immediate onSuccess lets the download run.
            Column { with(BetterModalBottomSheetContent(wallpaper, mutableStateOf(null), preview, messageHost, mutableStateOf(false), {}, {})) { renderSheet() } }
        }
        compose.onNodeWithText("WATCH AD").performClick()
        until("saved") { preview.downloadState.value is DownloadState.Downloaded }
        // The backend counts requests by path, and exactly one download is counted for fy1.
        until("counted") { backend.counts["for_you/increment_download_count/fy1"] == 1 }
        assertEquals(listOf("rewarded"), adShows)
    }

    @Test
    fun appliesToTheChosenTargetAndCountsTheApply() {
        val preview = component(WallpaperType.ForYou)
        // Applies to the lock screen target. Success shows both in applyState and as one apply
        // count on the backend.
        preview.applyImage("fy1", backend.url + "img/fy1.png", WallpaperTarget.Lock, false)
        until("applied") { preview.applyState.value is WallpaperState.Applied }
        until("counted") { backend.counts["for_you/increment_apply_count/fy1"] == 1 }
    }

    @Test
    fun upscaleNeedsThreeSparksAndReportsReachTheBackend() {
        val preview = component(WallpaperType.UserGeneratedImage)
        // With two sparks the upscale is unaffordable, and with three it becomes affordable, so
        // three is the threshold. The second check is polled because the new balance reaches the
        // component asynchronously.
        runBlocking { prefs.setTotalSparks(2) }
        assertFalse(preview.canAffordUpscale())
        runBlocking { prefs.setTotalSparks(3) }
        until("balance") { preview.canAffordUpscale() }

        preview.report("fy1", WallpaperType.ForYou, ReportRequest("Other", "spam"))
        // The report is recorded under a path built from the type, the id and the reason.
        until("report") { backend.reports.any { it.startsWith("report/ForYou/fy1/Other") } }
    }

    @Test
    fun previewScreenOpensAtTheChosenWallpaperAndAppliesItToHome() {
        runBlocking {
            // Loads the list into the store from the API, and turns off fit-to-screen before the
            // screen opens.
            ForYouRepository(api, prefs, forYouDao).store.fresh(WallpapersParam())
            prefs.setFitWallpaperToScreen(false)
        }
        val preview = component(WallpaperType.ForYou, "fy3").apply { setShowAdFlag(false) }
        showScreen(preview)
        // Opening at fy3 shows "3", which ties the start position to the id passed in.
        compose.onNodeWithText("3").assertExists()
        compose.onNodeWithText("Apply", useUnmergedTree = true).performClick()
        // The options card's four target buttons, Home first
        val home = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .first { node -> node.parent?.children?.count { SemanticsActions.OnClick in it.config } == 4 }
        // Targets that exact node by its semantics id.
        compose.onNode(SemanticsMatcher("Home target") { it.id == home.id }).performClick()
        until("applied") { preview.applyState.value is WallpaperState.Applied }
        // Both the component state and the on-screen "Applied" text must show the result.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Applied", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        until("counted") { backend.counts["for_you/increment_apply_count/fy3"] == 1 }
    }

    @Test
    fun previewScreenOfAWallpaperNoLongerInTheListOpensAtTheFirstOne() {
        runBlocking { ForYouRepository(api, prefs, forYouDao).store.fresh(WallpapersParam()) }
        // An id that is absent from the list makes the screen fall back to the first wallpaper,
        // shown as "1".
        showScreen(component(WallpaperType.ForYou, "gone"))
        compose.onNodeWithText("1").assertExists()
    }

    /**
     * Supplies inert message, link and share hosts and renders the embedded preview with a default
     * Loaded offerings state. It returns only once an Apply button exists.
     */
    private fun showScreen(preview: WallpaperPreviewComponent) {
        val messageHost = object : MessageHost {
            override fun isVisible() = false
            override fun showMessage(message: String, actionLabel: String?, withDismissAction: Boolean,
                                     duration: SnackbarDuration, onSnackbarResult: (SnackbarResult) -> Unit) {}
        }
        val links = object : LinkHandler { override suspend fun open(url: String) {} }
        val share = object : ShareHandler { override fun share(text: String) {} }
        compose.setContent {
            CompositionLocalProvider(LocalHostProvider provides messageHost, LocalLinkHandler provides links,
                LocalShareHandler provides share) {
                ImagePreviewScreen({}, { _, _, _ -> }, {}, {}, viewModel = preview, isEmbedded = true,
                    payWallDataState = OfferingsState.Loaded(), launchPaywallSheet = {})
            }
        }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Apply", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    }
}
