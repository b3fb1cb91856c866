/*
 * Gives subclasses factories that assemble AppRepository and HomePresenter from the database,
 * preferences, gateway and other objects inherited from WiredGraphTest. The factories take an
 * optional WallpaperApi, so one test can build presenters against api and others against
 * offlineApi. Every DAO wraps the same db, so all presenters see the same cached rows. The
 * presenter's ad handler counts shows into adsShown, and its lifecycle is resumed before any
 * presenter is built.
 */
package home

import android.app.Activity
import app.WiredGraphTest
import app.core.AppRepository
import app.favourites.CommunityGenerationRepository
import app.favourites.DesktopWallpaperStore
import app.favourites.FavouritesStore
import app.favourites.ForYouRepository
import app.favourites.AiModelsRepository
import app.favourites.LiveWallpaperRepository
import app.favourites.SeriesCollectionStore
import app.favourites.SeriesWallpaperStore
import app.favourites.SliderStore
import app.favourites2.FavouritesComponent
import app.model.AdHandler
import app.network.dto.WallpaperApi
import app.paywall.EntitlementRepository
import app.rootnavigation.AdmobInterstitialAdsHandler
import app.wallpaper.LiveWallpaperDaoImpl
import app.wallpaper.UserAiGenerationDaoImpl
import app.wallpaper.CommonWallpaperDaoImpl
import app.wallpaper.UserRemixGenerationDaoImpl
import app.wallpaper.SeriesCollectionDaoImpl
import app.wallpaper.DesktopWallpaperDaoImpl
import app.wallpaper.WallpaperItemRepository
import app.wallpaper.ForYouWallpaperDaoImpl
import app.wallpaper.WallpaperSeriesRepository
import app.wallpaper.SeriesWallpaperDaoImpl
import app.wallpaper.SliderDaoImpl
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import org.robolectric.Robolectric

/** The graph of WiredGraphTest with HomePresenter built from the arguments the activity graph gives it. */
abstract class HomeGraphTest : WiredGraphTest() {
    /**
     * Resumed as soon as it is created, so each presenter starts with an active lifecycle.
     */
    private val lifecycle = LifecycleRegistry().apply { resume() }
    private val ads = AdmobInterstitialAdsHandler(Robolectric.buildActivity(Activity::class.java).get())
    /**
     * Incremented on every call to show through countingAds; subclasses read it.
     */
    protected var adsShown = 0
    private val countingAds = object : AdHandler by ads {
        override fun show(onSuccess: () -> Unit) = ads.show(onSuccess).also { adsShown++ }
    }

    /**
     * The DAO objects are new on each call, but they all read and write the same db.
     */
    protected fun repository(network: WallpaperApi = api) = AppRepository(dispatchers, network, userData, gateway, prefs,
        ForYouWallpaperDaoImpl(db), SeriesWallpaperDaoImpl(db), DesktopWallpaperDaoImpl(db), CommonWallpaperDaoImpl(db), LiveWallpaperDaoImpl(db),
        WallpaperSeriesRepository(db), WallpaperItemRepository(db), UserAiGenerationDaoImpl(db), UserRemixGenerationDaoImpl(db), appInfo)

    /**
     * Built once per test instance and shared by every FavouritesComponent the presenter creates.
     */
    private val localFavourites = app.core.FavouritesRepository(userData, dispatchers, favourites, gateway, SeriesWallpaperDaoImpl(db),
        ForYouWallpaperDaoImpl(db), DesktopWallpaperDaoImpl(db), LiveWallpaperDaoImpl(db), system)

    /**
     * repository and network are set separately: passing only network keeps an online repository
     * while the stores use another api, as the refresh test does. AiModelsRepository and
     * FavouritesStore always use api. The search factory throws, so any test that opens search
     * fails with that message.
     */
    protected fun presenter(repository: AppRepository = repository(), network: WallpaperApi = api) = HomePresenter(
        DefaultComponentContext(lifecycle), { _, _, _ -> }, {}, { _, _ -> },
        SliderStore(network, SliderDaoImpl(db, CommonWallpaperDaoImpl(db))),
        ForYouRepository(network, prefs, ForYouWallpaperDaoImpl(db)),
        SeriesCollectionStore(network, SeriesCollectionDaoImpl(db)),
        SeriesWallpaperStore(network, prefs, SeriesWallpaperDaoImpl(db)),
        DesktopWallpaperStore(network, prefs, DesktopWallpaperDaoImpl(db)),
        LiveWallpaperRepository(network, prefs, LiveWallpaperDaoImpl(db)),
        gateway,
        AiModelsRepository(api),
        CommunityGenerationRepository(network, WallpaperSeriesRepository(db)),
        prefs, EntitlementRepository(userData), repository, dispatchers, system,
        { context, preview, live -> FavouritesComponent(context, preview, live, gateway, FavouritesStore(userData,
            favourites, api, EntitlementRepository(userData), localFavourites, gateway, SeriesWallpaperDaoImpl(db),
            ForYouWallpaperDaoImpl(db), LiveWallpaperDaoImpl(db), DesktopWallpaperDaoImpl(db), system), dispatchers) },
        { _, _, _ -> error("search not opened") },
        appInfo, countingAds,
    )
}
