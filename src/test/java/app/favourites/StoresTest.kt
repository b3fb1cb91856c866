/*
 * Tests the Store5-backed feed repositories, favourites, voting and the generation flows over the
 * real database and a local BackendStub server. Feeds are checked for filling the database,
 * refilling it after a clear, and keeping cached rows when a fetch fails. Favourites are checked
 * for toggling and for keeping the local write when the remote one fails. Generation, remix and
 * upscale are checked for completing, storing their results and spending the spark balance.
 */
package app.favourites

import app.WiredGraphTest
import app.core.AppRepository
import app.favourites.FavouriteEntry
import app.generation.GenerationState
import app.generation.GenerationType
import app.generation.NoRequestsRemaining
import app.generation.PromptStrength
import app.generation.RequestFailed
import app.model.WallpaperType
import app.wallpaper.LiveWallpaperDaoImpl
import app.wallpaper.UserAiGenerationDaoImpl
import app.wallpaper.CommonWallpaperDaoImpl
import app.wallpaper.UserRemixGenerationDaoImpl
import app.wallpaper.DesktopWallpaperDaoImpl
import app.wallpaper.WallpaperItemRepository
import app.wallpaper.ForYouWallpaperDaoImpl
import app.wallpaper.WallpaperSeriesRepository
import app.wallpaper.SeriesWallpaperDaoImpl
import app.wallpaper.SliderDaoImpl
import app.network.dto.WallpaperApi
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import org.robolectric.RobolectricTestRunner

/** The Store5 feeds, favourites, vote and the generation flows, against the backend stand-in and the real database. */
@RunWith(RobolectricTestRunner::class)
class StoresTest : WiredGraphTest() {
    /**
     * These DAOs use the base class's per-test database and are shared by every repository built
     * in these tests.
     */
    private val forYouDao = ForYouWallpaperDaoImpl(db)
    private val seriesDao = SeriesWallpaperDaoImpl(db)
    private val remixDao = UserRemixGenerationDaoImpl(db)
    private val imageDao = UserAiGenerationDaoImpl(db)

    @Test
    fun feedFetchFillsTheDatabaseAndAFreshReloadReplacesIt() = runBlocking {
        val store = ForYouRepository(api, prefs, forYouDao).store
        // The filters skip non-Data responses and any empty list, taking the first Data response
        // that has rows.
        val data = store.stream(StoreReadRequest.fresh(WallpapersParam(chunked = true), true))
            .filterIsInstance<StoreReadResponse.Data<List<app.model.WallpaperDomain>>>().first { it.value.isNotEmpty() }
        assertTrue(data.value.map { it.id }.containsAll(listOf("fy1", "fy2", "fy3")))
        // The chunked fetch stores a For You count of 4, while the plain fresh fetch below writes
        // 3 rows.
        assertEquals(4, prefs.wallpaperCounts.first().forYou)
        // Clearing the table first proves that the rows counted after fresh came from the network,
        // not from the earlier fetch.
        forYouDao.deleteAll()
        assertTrue(forYouDao.getAll().first().isEmpty())
        assertEquals(3, store.fresh(WallpapersParam()).size)
        assertEquals(3, forYouDao.getAll().first().size)
    }

    @Test
    fun aFailedFetchReportsAnErrorAndKeepsTheCachedRows() = runBlocking {
        val live = LiveWallpaperDaoImpl(db)
        val desktop = DesktopWallpaperDaoImpl(db)
        val sliders = SliderDaoImpl(db, CommonWallpaperDaoImpl(db))
        val search = CommonWallpaperDaoImpl(db)
        // Each feed is a lambda over the api, so the same six fetches run once online and once on
        // offlineApi.
        val feeds = listOf<suspend (WallpaperApi) -> Any>(
            { n -> ForYouRepository(n, prefs, forYouDao).store.fresh(WallpapersParam()) },
            { n -> SeriesWallpaperStore(n, prefs, seriesDao).store.fresh(WallpapersParam()) },
            { n -> DesktopWallpaperStore(n, prefs, desktop).store.fresh(WallpapersParam()) },
            { n -> LiveWallpaperRepository(n, prefs, live).store.fresh(WallpapersParam()) },
            { n -> SliderStore(n, sliders).store.fresh(Any()) },
            { n -> SearchRepository(n, search).store.fresh("") },
        )
        // Reads the row count of each feed's table, in the same order as feeds.
        val rows = listOf<suspend () -> Int>({ forYouDao.getAll().first().size }, { seriesDao.getAll().first().size },
            { desktop.getAll().first().size }, { live.getAll().first().size }, { sliders.getAll().first().size },
            { search.observeSearch("").first().size })
        feeds.forEach { it(api) }
        val cached = rows.map { it() }
        // Every table must hold rows before the failing run; otherwise an unchanged count would
        // prove nothing.
        assertTrue(cached.all { it > 0 })
        for (feed in feeds) assertTrue(runCatching { feed(offlineApi) }.isFailure)
        // After six failed fetches, the row counts equal the earlier snapshot, so each failed
        // fetch left its cache as it was.
        assertEquals(cached, rows.map { it() })
    }

    @Test
    fun aFailedRemoteFavouriteWriteFailsTheResultAndKeepsTheLocalOne() = runBlocking {
        val favouritesRepository = app.core.FavouritesRepository(userData, dispatchers, favourites, gateway, seriesDao, forYouDao,
            DesktopWallpaperDaoImpl(db), LiveWallpaperDaoImpl(db), system)
        gateway.signInWithGoogle("local-google-id-token", null).getOrThrow()
        // Deleting the user document after sign-in makes the remote favourite write fail.
        firestore.collection("users").document(FirebaseAuth.LOCAL_UID).delete()
        val result = favouritesRepository.saveFavourite(FavouriteEntry("fy1", WallpaperType.ForYou.name, "2026-01-01T00:00:00Z"))
        assertTrue(result.isFailure)
        // The local favourite stays even though the result is a failure.
        assertEquals(listOf("fy1"), favouritesRepository.observeAllFavourites().first().map { it.id })
    }

    @Test
    fun favouriteTogglesAndVoteReachesTheBackend() = runBlocking {
        val favouritesRepository = app.core.FavouritesRepository(userData, dispatchers, favourites, gateway, seriesDao, forYouDao,
            DesktopWallpaperDaoImpl(db), LiveWallpaperDaoImpl(db), system)
        val entry = FavouriteEntry("fy1", WallpaperType.ForYou.name, "2026-01-01T00:00:00Z")
        favouritesRepository.saveFavourite(entry).getOrThrow()
        assertEquals(listOf("fy1"), favouritesRepository.observeAllFavourites().first().map { it.id })
        // Saving the same entry again removes it, so saveFavourite toggles.
        favouritesRepository.saveFavourite(entry).getOrThrow()
        assertTrue(favouritesRepository.observeAllFavourites().first().isEmpty())

        val repository = AppRepository(dispatchers, api, userData, gateway, prefs, forYouDao, seriesDao,
            DesktopWallpaperDaoImpl(db), CommonWallpaperDaoImpl(db), LiveWallpaperDaoImpl(db), WallpaperSeriesRepository(db),
            WallpaperItemRepository(db), imageDao, remixDao, appInfo)
        // voteForSeries goes through AppRepository to the api, and the server's vote log shows
        // that the list arrived in order.
        repository.voteForSeries(listOf("neon", "ocean"))
        assertEquals(listOf(listOf("neon", "ocean")), backend.votes)
    }

    @Test
    fun generationRemixAndUpscaleCompleteThenRunOutOfSparks() = runBlocking {
        gateway.signInWithGoogle("local-google-id-token", null).getOrThrow()
        val generate = AiWallpaperRepository(api, prefs, gateway, imageDao, system, PromptEnhancer(api))
        // The flow's last emission is the final state; the cast fails the test if that state is
        // not Completed.
        val made = generate.generateWallpaper("a lake", "flux").last() as GenerationState.Completed
        assertEquals(GenerationType.WALLPAPER, made.type)
        assertEquals(made.url, imageDao.loadById(made.id)?.imageUrl)

        // The first For You wallpaper from a fresh fetch is the remix source.
        val original = ForYouRepository(api, prefs, forYouDao).store.fresh(WallpapersParam()).first()
        val remixer = RemixRepository(api, prefs, gateway, seriesDao, forYouDao, remixDao)
        val remix = remixer.remixWallpaper(original, listOf("Anime"), PromptStrength.High, "").last()
        assertEquals(GenerationType.REMIX, (remix as GenerationState.Completed).type)
        assertEquals(remix.url, remixDao.loadById(remix.id)?.imageUrl)

        val upscale = UpscaleService(api, prefs, gateway, remixDao, imageDao, appInfo)
        val upscaled = upscale.upscale(made.id, WallpaperType.UserGeneratedImage).last() as GenerationState.Completed
        // The upscale replaces the stored image URL of the original generation.
        assertEquals(upscaled.url, imageDao.loadById(made.id)?.imageUrl)
        // After generation, remix and upscale the spark balance is 0, which the reruns below
        // depend on.
        assertEquals(0, prefs.totalSparks.first())

        // These are lambdas, so each rerun builds a new flow.
        val again = listOf({ generate.generateWallpaper("a hill", "flux") },
            { remixer.remixWallpaper(original, listOf("Anime"), PromptStrength.High, "") },
            { upscale.upscale(made.id, WallpaperType.UserGeneratedImage) })
        // With no sparks left, each rerun ends in NoRequestsRemaining.
        for (run in again) assertEquals(NoRequestsRemaining.instance, (run().last() as GenerationState.Failed).error)
        backend.failWith = 209
        // With failWith set on the server, the same reruns end in RequestFailed instead.
        for (run in again) assertEquals(RequestFailed.instance, (run().last() as GenerationState.Failed).error)
    }
}
