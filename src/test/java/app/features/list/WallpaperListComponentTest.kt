/*
 * Builds WallpaperListComponent with every repository and store it takes, each over the test
 * database and API from WiredGraphTest, and checks two list types. The desktop list loads its
 * items from DesktopWallpaperStore and settles into a locked state, after which a purchase check
 * routes to the paywall callback. The community remix list puts "All" first among its categories.
 * The navigation callbacks only append to opened, so the test asserts on what they were asked to
 * do.
 */
package app.features.list

import android.os.Looper
import app.WiredGraphTest
import app.favourites.CommunityGenerationRepository
import app.favourites.CommunityRemixRepository
import app.favourites.DesktopWallpaperStore
import app.favourites.ForYouRepository
import app.favourites.ImageSyncRepository
import app.favourites.LiveWallpaperRepository
import app.favourites.RemixSyncRepository
import app.favourites.SeriesCollectionStore
import app.favourites.SeriesWallpaperStore
import app.generation.LockState
import app.model.WallpaperType
import app.paywall.EntitlementRepository
import app.wallpaper.LiveWallpaperDaoImpl
import app.wallpaper.UserAiGenerationDaoImpl
import app.wallpaper.UserRemixGenerationDaoImpl
import app.wallpaper.SeriesCollectionDaoImpl
import app.wallpaper.DesktopWallpaperDaoImpl
import app.wallpaper.WallpaperItemRepository
import app.wallpaper.ForYouWallpaperDaoImpl
import app.wallpaper.WallpaperSeriesRepository
import app.wallpaper.SeriesWallpaperDaoImpl
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The list component built with the arguments the activity graph gives it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class WallpaperListComponentTest : WiredGraphTest() {
    /**
     * Records each navigation callback in call order: "type:id" for an opened wallpaper and
     * "paywall" for the paywall.
     */
    val opened = mutableListOf<String>()

    /**
     * Each call builds a new component on a freshly resumed lifecycle, and every repository is
     * built over the same db, api and prefs, so two components see the same data.
     */
    fun list(type: WallpaperType, title: String? = null) = WallpaperListComponent(
        DefaultComponentContext(LifecycleRegistry().apply { resume() }), title, type, {},
        { id, t, _ -> opened += "$t:$id" }, { opened += "paywall" },
        gateway, ForYouRepository(api, prefs, ForYouWallpaperDaoImpl(db)), SeriesWallpaperStore(api, prefs, SeriesWallpaperDaoImpl(db)),
        DesktopWallpaperStore(api, prefs, DesktopWallpaperDaoImpl(db)), SeriesCollectionStore(api, SeriesCollectionDaoImpl(db)),
        LiveWallpaperRepository(api, prefs, LiveWallpaperDaoImpl(db)),
        CommunityRemixRepository(api, SeriesWallpaperDaoImpl(db), ForYouWallpaperDaoImpl(db), WallpaperItemRepository(db)),
        CommunityGenerationRepository(api, WallpaperSeriesRepository(db)),
        RemixSyncRepository(api, gateway, SeriesWallpaperDaoImpl(db), ForYouWallpaperDaoImpl(db), UserRemixGenerationDaoImpl(db)),
        ImageSyncRepository(api, gateway, UserAiGenerationDaoImpl(db)), dispatchers, prefs, EntitlementRepository(userData),
    )

    @Test
    fun theListOfATypeComesFromItsStoreAndALockedItemOpensThePaywall() {
        val desktop = list(WallpaperType.Desktop)
        waitFor { !desktop.state.value.isLoading }
        // Sorted so the check does not depend on the order in which the store returns d1, d2 and
        // d3.
        assertEquals(listOf("d1", "d2", "d3"), desktop.state.value.wallpapers[0]!!.map { it.id }.sorted())
        // The purchase check runs only after the lock state has settled on Locked, so it acts on
        // the loaded entitlement rather than on an earlier value.
        waitFor { desktop.lockState.value == LockState.Locked }
        desktop.checkSeriesPurchase("main")
        assertEquals(listOf("paywall"), opened)
        val remixes = list(WallpaperType.CommunityGeneratedRemix)
        waitFor { remixes.state.value.wallpapers[0]!!.isNotEmpty() }
        assertEquals(listOf("All"), remixes.state.value.categoriesOrCollections.take(1))
    }
}
