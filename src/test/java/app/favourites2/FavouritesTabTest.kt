/*
 * Builds FavouritesComponent with a real FavouritesStore and checks the list it settles on. When
 * signed out, the list comes from the local table; when signed in, it comes from the Firestore
 * user. A new component is built after each data change.
 */
package app.favourites2

import android.os.Looper
import app.WiredGraphTest
import app.favourites.FavouriteEntry
import app.favourites.FavouritesStore
import app.favourites.ForYouRepository
import app.favourites.WallpapersParam
import app.model.WallpaperType
import app.paywall.EntitlementRepository
import app.wallpaper.LiveWallpaperDaoImpl
import app.wallpaper.DesktopWallpaperDaoImpl
import app.wallpaper.ForYouWallpaperDaoImpl
import app.wallpaper.SeriesWallpaperDaoImpl
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The favourites tab's list, with the component built from the arguments the activity graph gives it. */
@RunWith(RobolectricTestRunner::class)
class FavouritesTabTest : WiredGraphTest() {
    /**
     * These DAOs and the local favourites repository share the base class's per-test database with
     * the store built in component().
     */
    private val forYouDao = ForYouWallpaperDaoImpl(db)
    private val seriesDao = SeriesWallpaperDaoImpl(db)
    private val local = app.core.FavouritesRepository(userData, dispatchers, favourites, gateway, seriesDao, forYouDao,
        DesktopWallpaperDaoImpl(db), LiveWallpaperDaoImpl(db), system)

    private fun component() = FavouritesComponent(DefaultComponentContext(LifecycleRegistry()), { _, _, _ -> }, {}, gateway,
        FavouritesStore(userData, favourites, api, EntitlementRepository(userData), local, gateway, seriesDao, forYouDao,
            LiveWallpaperDaoImpl(db), DesktopWallpaperDaoImpl(db), system), dispatchers)

    private fun FavouritesComponent.settled(check: (FavouriteState) -> Boolean): FavouriteState {
        // Keeps a collector on state for the whole poll, and is cancelled on either way out.
        val watcher = CoroutineScope(Dispatchers.Unconfined).launch { state.collect {} }
        // Runs up to 200 rounds of 25 ms, about five seconds in all. Each round idles the main
        // looper and then checks.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // A state counts as settled only once loading is over and the caller's check holds.
            if (!state.value.isLoading && check(state.value)) return state.value.also { watcher.cancel() }
            Thread.sleep(25)
        }
        watcher.cancel()
        // On timeout the last state is returned, and the caller's assertion reports the failure.
        return state.value
    }

    @Test
    fun signedOutShowsTheLocalFavouritesAndTheEmptyMessageWhenNone() {
        // With no data, isAuthorized becomes false and the list is empty.
        val empty = component().settled { it.isAuthorized != null }
        assertEquals(false to emptyList<String>(), empty.isAuthorized to empty.favourites.map { it.id })

        runBlocking {
            // The For You feed is fetched into the database before the favourite is saved, and a
            // new component then reads both.
            ForYouRepository(api, prefs, forYouDao).store.fresh(WallpapersParam())
            local.saveFavourite(FavouriteEntry("fy1", WallpaperType.ForYou.name, "2026-01-01T00:00:00Z")).getOrThrow()
        }
        assertEquals(listOf("fy1"), component().settled { it.favourites.isNotEmpty() }.favourites.map { it.id })
    }

    @Test
    fun signedInShowsTheFavouritesOfTheFirestoreUser() {
        runBlocking {
            gateway.signInWithGoogle("local-google-id-token", null).getOrThrow()
            // The favourite is added to the Firestore user only, not through the local repository.
            userData.addFavourite(FavouriteEntry("fy2", WallpaperType.ForYou.name, "2026-01-01T00:00:00Z"))
        }
        val state = component().settled { it.favourites.isNotEmpty() }
        assertEquals(true to listOf("fy2"), state.isAuthorized to state.favourites.map { it.id })
    }
}
