package home

import android.app.Activity
import android.os.Looper
import app.WiredGraphTest
import app.core.AppRepository
import app.datasource.network.WallpaperApiImpl
import app.favourites.CommunityGenerationRepository
import app.favourites.DesktopReader
import app.favourites.ForYouRepository
import app.favourites.InnerModelsRepository
import app.favourites.LiveWallpaperRepository
import app.favourites.SeriesCollectionSync
import app.favourites.SeriesSync
import app.favourites.SliderSync
import app.generation.LoadState
import app.generation.LockState
import app.model.AdHandler
import app.model.LoadStatus
import app.network.dto.WallpaperApi
import app.paywall.EntitlementRepository
import app.rootnavigation.AdmobInterstitialAdsHandler
import app.wallpaper.CategoryRepository
import app.wallpaper.CollectionStore
import app.wallpaper.SearchStore
import app.wallpaper.SeriesStore
import app.wallpaper.TagRepository
import app.wallpaper.WallpaperDbRepository
import app.wallpaper.WallpaperItemRepository
import app.wallpaper.WallpaperRepository
import app.wallpaper.WallpaperSeriesRepository
import app.wallpaper.WallpaperStore
import app.wallpaper.WallpaperSyncStore
import com.arkivanov.decompose.DefaultComponentContext
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HomePresenter built with the arguments the activity graph gives it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomePresenterTest : WiredGraphTest() {
    private val lifecycle = LifecycleRegistry().apply { resume() }
    private val ads = AdmobInterstitialAdsHandler(Robolectric.buildActivity(Activity::class.java).get())
    private var adsShown = 0
    private val countingAds = object : AdHandler by ads {
        override fun show(onSuccess: () -> Unit) = ads.show(onSuccess).also { adsShown++ }
    }

    private fun repository(network: WallpaperApi = api) = AppRepository(dispatchers, network, userData, gateway, prefs,
        WallpaperRepository(db), WallpaperStore(db), WallpaperDbRepository(db), SearchStore(db), CategoryRepository(db),
        WallpaperSeriesRepository(db), WallpaperItemRepository(db), CollectionStore(db), SeriesStore(db), appInfo)

    private fun presenter(repository: AppRepository = repository()) = HomePresenter(
        DefaultComponentContext(lifecycle), { _, _, _ -> }, {}, { _, _ -> },
        SliderSync(api, WallpaperSyncStore(db, SearchStore(db))),
        ForYouRepository(api, prefs, WallpaperRepository(db)),
        SeriesCollectionSync(api, TagRepository(db)),
        SeriesSync(api, prefs, WallpaperStore(db)),
        DesktopReader(api, prefs, WallpaperDbRepository(db)),
        LiveWallpaperRepository(api, prefs, CategoryRepository(db)),
        gateway,
        InnerModelsRepository(api),
        CommunityGenerationRepository(api, WallpaperSeriesRepository(db)),
        prefs, EntitlementRepository(userData), repository, dispatchers, system,
        { _, _, _ -> error("favourites not opened") }, { _, _, _ -> error("search not opened") },
        appInfo, countingAds,
    )

    @Test
    fun feedSectionsComeFromTheStores() {
        val state = presenter().uiState
        waitFor {
            with(state.value) {
                slides.isNotEmpty() && forYouWallpapers.isNotEmpty() && featuredSeries.isNotEmpty() &&
                    premiumWallpapers.isNotEmpty() && desktopWallpapers.isNotEmpty() && liveWallpapers.isNotEmpty() &&
                    communityGenerations.isNotEmpty() && aiModels.isNotEmpty()
            }
        }
        assertEquals(listOf("neon", "ocean"), state.value.featuredSeries.map { it.id }.sorted())
        assertTrue(state.value.forYouWallpapers.map { it.id }.containsAll(listOf("fy1", "fy2", "fy3")))
    }

    @Test
    fun voteSucceedsAndAFailedVoteKeepsItsError() {
        runBlocking { prefs.setCanUserCastVote(LoadStatus.CAN_CAST) }
        val home = presenter()
        home.voteForSeries(listOf("neon", "ocean"))
        waitFor { home.voteState.value == LoadState.Success }
        assertEquals(listOf(listOf("neon", "ocean")), backend.votes)

        // A client with no base URL or retries reaches nothing, so the vote call throws at once.
        val offline = WallpaperApiImpl(HttpClient(OkHttp), system)
        val failing = presenter(repository(offline))
        failing.voteForSeries(listOf("neon"))
        waitFor { failing.voteState.value is LoadState.Error }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoadState.Error("Failed", true), failing.voteState.value)
    }

    @Test
    fun signedOutIsLockedAndTheAdShowsOnEveryThirdAction() {
        val home = presenter()
        waitFor { home.lockState.value == LockState.Locked }
        var actions = 0
        repeat(6) { home.showAdThen { actions++ } }
        assertEquals(6, actions)
        assertEquals(2, adsShown)
    }

    @Test
    fun aSubscriptionUnlocks() {
        runBlocking {
            gateway.signInWithGoogle("local-google-id-token", null).getOrThrow()
            firestore.collection("users").document(FirebaseAuth.LOCAL_UID).set(mapOf("unlockedSeries" to listOf("prime")))
        }
        val home = presenter()
        waitFor { home.lockState.value == LockState.Unlocked && home.uiState.value.unlockedSeries == listOf("prime") }
    }
}
