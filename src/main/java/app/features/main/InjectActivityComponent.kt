/*
 * Builds the objects one activity needs and hands out the root presenter, the composable app entry
 * point and factories for child components. Each getter resolves its value on every read:
 * long-lived data, network and storage objects come from the parent's cache, objects that hold the
 * activity come from this component's own cache, and the rest are newly constructed. Reading a DAO
 * first builds the database chain: driver factory, then SQL driver, then database. All parent
 * lookups depend on the parent also being a ComponentProvider, which each such getter checks
 * first. The root presenter is cached, but the factory lambdas passed to it call these getters
 * again each time they run.
 */
package app.features.main

import androidx.compose.runtime.Composable
import app.AppActivity
import app.analytics.AnalyticsService
import app.cache.ComponentProvider
import app.cache.NullSafeCache
import app.wallpaper.CommonWallpaperDao
import app.wallpaper.CommonWallpaperDaoImpl
import app.wallpaper.DesktopWallpaperDao
import app.wallpaper.DesktopWallpaperDaoImpl
import app.wallpaper.UserRemixGenerationDao
import app.wallpaper.FavouriteDao
import app.wallpaper.UserAiGenerationDaoImpl
import app.wallpaper.ForYouWallpaperDao
import app.wallpaper.CommunityGenerationDao
import app.wallpaper.SeriesWallpaperDao
import app.wallpaper.LiveWallpaperDao
import app.wallpaper.LiveWallpaperDaoImpl
import app.wallpaper.SeriesCollectionDaoImpl
import app.wallpaper.SliderDaoImpl
import app.wallpaper.UserAiGenerationDao
import app.wallpaper.UserRemixGenerationDaoImpl
import app.wallpaper.CommunityGeneratedRemixDao
import app.wallpaper.WallpaperItemRepository
import app.wallpaper.ForYouWallpaperDaoImpl
import app.wallpaper.WallpaperSeriesRepository
import app.wallpaper.SeriesWallpaperDaoImpl
import app.wallpaper.FavouriteDaoImpl
import app.core.AppRepository
import app.core.FavouritesRepository
import app.core.PurchaseManager
import app.search.SearchComponent
import app.cache.DriverFactory
import androidx.compose.material3.SnackbarHostState
import app.favourites.AiWallpaperRepository
import app.favourites.SearchRepository
import app.favourites.CommunityGenerationRepository
import app.favourites.CommunityRemixRepository
import app.favourites.RemixSyncRepository
import app.favourites.DesktopWallpaperStore
import app.favourites.ImageSyncRepository
import app.favourites.FavouritesStore
import app.favourites.ForYouRepository
import app.favourites.RecommendationRepository
import app.favourites.UpscaleService
import app.favourites.AiModelsRepository
import app.favourites.LiveWallpaperRepository
import app.favourites.PromptEnhancer
import app.favourites.RemixRepository
import app.favourites.SeriesCollectionStore
import app.favourites.SeriesWallpaperStore
import app.favourites.SliderStore
import app.features.list.WallpaperListComponent
import home.HomePresenter
import app.model.AdHandler
import app.model.AppInfo
import com.arkivanov.decompose.ComponentContext
import app.network.dto.WallpaperApi
import app.paywall.PaywallComponent
import app.paywall.EntitlementRepository
import app.auth.provideAuthRepository
import dev.gitlive.firebase.Firebase
import files.FileController
import preferences.UserPreferences
import app.preview.AndroidImagePreviewPlatform
import app.preview.ImagePreviewPlatform
import app.preview.WallpaperPreviewComponent
import app.root.App
import app.rootnavigation.AdmobBaseAdHandler
import app.rootnavigation.AdmobInterstitialAdsHandler
import app.rootnavigation.RootNavigationPresenter
import app.favourites2.FavouritesComponent
import app.system.AndroidCopyHandler
import app.system.AndroidEmailHandler
import app.system.AndroidLinkHandler
import app.system.AndroidNotificationHandler
import app.system.AndroidShareHandler
import platform.SystemInfo
import ui.about.DefaultDispatchersProvider
import ui.about.DispatchersProvider
import video.wallpaper.VideoWallpaperComponent
import app.wallpaper.data.SliderDatabase

/**
 * Activity-scoped dependency graph. Shared singletons are cached in the parent component's scope,
 * activity-bound objects in this component's own [dependencies].
 */
class InjectActivityComponent(activity: AppActivity) : BaseActivityComponent(activity), ComponentProvider {

    /**
     * Activity-level cache, separate from the parent's. It holds the ad handlers, the system
     * action handlers, the AnalyticsService, the RootNavigationPresenter and the
     * AndroidImagePreviewPlatform, so these are created for this component rather than shared
     * through the parent.
     */
    override val dependencies = NullSafeCache()

    private val system: SystemInfo
        get() {
            // Throws IllegalArgumentException when the parent is not a ComponentProvider. Every
            // getter that reads the parent's cache starts this way, so a wrong parent fails on the
            // first read instead of at construction.
            require(parent is ComponentProvider)
            // Shared through the parent's cache. appNetworkService reads it twice, once for the
            // HTTP client and once for the backend, and both reads resolve to the same cached
            // entry.
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.system.System") {
                parent.provideSystemInfo()
            }
        }

    private val database: SliderDatabase
        get() {
            require(parent is ComponentProvider)
            // Nested lookups run from the inside out on a first read:
            // DriverFactory(parent.context), then the SqlDriver from createDriverFromFactory, then
            // the database from createDatabaseQueries. Each step is cached under its own key in
            // the parent, so every DAO below works against the one database instance.
            return (parent as ComponentProvider).dependencies.get("welridex.ai.cache.TrueDatabase") {
                parent.createDatabaseQueries(
                    (parent as ComponentProvider).dependencies.get("app.cash.sqldelight.db.SqlDriver") {
                        parent.createDriverFromFactory(
                            (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.DriverFactory") {
                                DriverFactory(parent.context)
                            }
                        )
                    }
                )
            }
        }

    private val appInfo: AppInfo
        get() {
            require(parent is ComponentProvider)
            // Built from the parent's context by provideAppInfo and cached in the parent. The HTTP
            // client, image loader, UpscaleService and preview platform all take this value.
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.core.AppInfo") {
                parent.provideAppInfo(parent.context)
            }
        }

    private val userPreferences: UserPreferences
        get() {
            require(parent is ComponentProvider)
            // The DataStore and the UserPreferences wrapping it are cached under separate keys. A
            // second UserPreferences is built only if the outer entry is missing, and it would
            // still reuse the cached DataStore.
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.datastore.AppStore") {
                UserPreferences(
                    (parent as ComponentProvider).dependencies.get(
                        "androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>"
                    ) {
                        parent.provideSettingsStore(parent.context)
                    }
                )
            }
        }

    private val dispatchers: DispatchersProvider
        get() {
            require(parent is ComponentProvider)
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.util.DispatchersProvider") {
                // with(parent) puts the parent in scope as a receiver, so bind resolves against it
                // and can be a member extension declared on the parent's type.
                with(parent) { DefaultDispatchersProvider().bind() }
            }
        }

    private val favouriteDao: FavouriteDao
        get() {
            require(parent is ComponentProvider)
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.dao.FavouriteDao") {
                // Like the other DAO getters, it builds the Impl on the shared database and passes
                // it through the parent's bind method before caching. The first read of any DAO
                // therefore also builds the database chain above if it is missing.
                parent.bindFavouriteDao(FavouriteDaoImpl(database))
            }
        }

    val newSeriesDao: SeriesWallpaperDao
        get() {
            require(parent is ComponentProvider)
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.dao.NewSeriesDao") {
                // Public so that other code can reach it. The stores, repositories and
                // RemixRepository below read it through this getter, so they all share one cached
                // DAO.
                parent.bindSeriesWallpaperDao(SeriesWallpaperDaoImpl(database))
            }
        }

    val purchaseManager: PurchaseManager
        get() {
            require(parent is ComponentProvider)
            // Not cached, so each read builds a new PurchaseManager. The root presenter takes one
            // when it is first built, and each PaywallComponent made by its factory lambda gets
            // its own.
            return PurchaseManager(
                dispatchers,
                appNetworkService,
                userPreferences,
                (parent as ComponentProvider).dependencies.get("dev.gitlive.firebase.auth.FirebaseAuth") {
                    // The auth repository is cached in the parent under its own key and is shared
                    // across purchase managers.
                    Firebase.provideAuthRepository()
                },
                bindPostAuthenticationProcess(
                    dependencies.get("welridex.ai.shared.domain.interactors.AndroidPostAuthenticationProcess") {
                        AnalyticsService(parent.context)
                    }
                )
            )
        }

    val entitlementRepository: EntitlementRepository
        get() {
            require(parent is ComponentProvider)
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.features.paywall.PurchaseManager") {
                // Cached in the parent and built from parent.userDataRepository(). Presenters,
                // stores and components created from here therefore share one
                // EntitlementRepository.
                EntitlementRepository(parent.userDataRepository())
            }
        }

    val creationInterstitialAdHandler: AdHandler
        get() = bindCreationInterstitialAdHandler(admobInterstitialAdsHandler)

    val previewBaseAdHandler: AdHandler
        get() = bindPreviewBaseAdHandler(admobBaseAdHandler)

    val userAiGenerationDao: UserAiGenerationDao
        get() {
            require(parent is ComponentProvider)
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.dao.UserAiGenerationDao") {
                parent.bindUserAiGenerationDao(UserAiGenerationDaoImpl(database))
            }
        }

    val userRemixGenerationDao: UserRemixGenerationDao
        get() {
            require(parent is ComponentProvider)
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.dao.UserRemixGenerationDao") {
                parent.bindUserRemixGenerationDao(UserRemixGenerationDaoImpl(database))
            }
        }

    val admobBaseAdHandler: AdmobBaseAdHandler
        get() = dependencies.get("welridex.ai.shared.AdmobBaseAdHandler") {
            AdmobBaseAdHandler(activity)
        }

    val admobInterstitialAdsHandler: AdmobInterstitialAdsHandler
        get() = dependencies.get("welridex.ai.shared.AdmobInterstitialAdsHandler") {
            AdmobInterstitialAdsHandler(activity)
        }

    val appNetworkService: WallpaperApi
        get() {
            require(parent is ComponentProvider)
            // Two-level parent cache. The Ktor HttpClient is built once from system and appInfo,
            // and the backend from createBackend wraps that client. Most repositories and stores
            // below take this same WallpaperApi.
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.datasource.network.AppNetworkService") {
                parent.createBackend(
                    (parent as ComponentProvider).dependencies.get("io.ktor.client.HttpClient") {
                        parent.provideHttpClient(system, appInfo)
                    },
                    system
                )
            }
        }

    val appRepository: AppRepository
        get() = AppRepository(
            dispatchers,
            appNetworkService,
            parent.userDataRepository(),
            parent.authGateway(),
            userPreferences,
            newForYouDao,
            newSeriesDao,
            desktopWallpaperDao,
            commonWallpaperDao,
            liveWallpaperDao,
            communityGenerationDao,
            communityGeneratedRemixDao,
            userAiGenerationDao,
            userRemixGenerationDao,
            appInfo
        )

    val commonWallpaperDao: CommonWallpaperDao
        get() {
            require(parent is ComponentProvider)
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.dao.CommonWallpaperDao") {
                parent.bindCommonWallpaperDao(CommonWallpaperDaoImpl(database))
            }
        }

    val communityGeneratedRemixDao: CommunityGeneratedRemixDao
        get() {
            require(parent is ComponentProvider)
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.dao.CommunityGeneratedRemixDao") {
                // Follows the same parent-cache pattern as the DAO getters above, with
                // WallpaperItemRepository on the shared database as the bound implementation.
                parent.bindCommunityGeneratedRemixDao(WallpaperItemRepository(database))
            }
        }

    val communityGenerationDao: CommunityGenerationDao
        get() {
            require(parent is ComponentProvider)
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.dao.CommunityGenerationDao") {
                // WallpaperSeriesRepository on the shared database is the bound implementation,
                // cached in the parent under its own key.
                parent.bindCommunityGenerationDao(WallpaperSeriesRepository(database))
            }
        }

    val desktopWallpaperDao: DesktopWallpaperDao
        get() {
            require(parent is ComponentProvider)
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.dao.DesktopWallpaperDao") {
                parent.bindDesktopWallpaperDao(DesktopWallpaperDaoImpl(database))
            }
        }

    val previewAdHandler: AdHandler
        get() = bindPreviewAdHandler(admobBaseAdHandler)

    /**
     * The getter returns a new lambda each time. The first two arguments of the lambda go to App
     * as presenter and onFinish, and the rest are passed on unchanged. Each run of the lambda also
     * resolves the system handlers and calls provideImageLoader.
     */
    override val app: @Composable (
        RootNavigationPresenter,
        () -> Unit,
        () -> Unit,
        () -> Unit,
        @Composable (String, SnackbarHostState) -> Unit
    ) -> Unit
        get() = { presenter, onFinish, arg2, arg3, arg4 ->
            App(
                presenter,
                onFinish,
                arg2,
                arg3,
                arg4,
                bindLinkHandler(
                    dependencies.get("welridex.ai.shared.system.AndroidLinkHandler") {
                        // The link, share, copy, email and notification handlers are each cached
                        // in this component under their own key, because they are built from the
                        // activity. The image loader, by contrast, is requested from the parent's
                        // provideImageLoader on every run and is not looked up in any cache here.
                        AndroidLinkHandler(activity)
                    }
                ),
                bindShareHandler(
                    dependencies.get("welridex.ai.shared.system.AndroidShareHandler") {
                        AndroidShareHandler(activity)
                    }
                ),
                parent.provideImageLoader(
                    parent.unwrapContext(parent.context),
                    parent.createCachePathFromApp(parent.context),
                    appInfo,
                    system
                ),
                system,
                bindCopyHandler(
                    dependencies.get("welridex.ai.shared.system.AndroidCopyHandler") {
                        AndroidCopyHandler(activity)
                    }
                ),
                bindEmailHandler(
                    dependencies.get("welridex.ai.shared.system.AndroidEmailHandler") {
                        AndroidEmailHandler(activity)
                    }
                ),
                bindNotificationHandler(
                    dependencies.get("welridex.ai.shared.system.AndroidNotificationHandler") {
                        AndroidNotificationHandler(activity)
                    }
                )
            )
        }

    /**
     * Rebuilt on every read as well. VideoWallpaperComponent, WallpaperPreviewComponent and each
     * FavouritesStore therefore get their own FavouritesRepository instance.
     */
    val favouritesRepository: FavouritesRepository
        get() = FavouritesRepository(
            parent.userDataRepository(),
            dispatchers,
            favouriteDao,
            parent.authGateway(),
            newSeriesDao,
            newForYouDao,
            desktopWallpaperDao,
            liveWallpaperDao,
            system
        )

    val previewSecondaryAdHandler: AdHandler
        get() = bindPreviewSecondaryAdHandler(admobBaseAdHandler)

    val communityGenerationRepository: CommunityGenerationRepository
        get() = CommunityGenerationRepository(appNetworkService, communityGenerationDao)

    override val videoWallpaperComponentFactory: (ComponentContext, String, () -> Unit) -> VideoWallpaperComponent
        get() {
            require(parent is ComponentProvider)
            // The parent check runs once when the factory is read. The returned lambda then reads
            // appRepository and favouritesRepository each time it runs, so every
            // VideoWallpaperComponent gets new instances of both.
            return { arg0, arg1, arg2 ->
                VideoWallpaperComponent(
                    arg0,
                    arg1,
                    arg2,
                    parent.authGateway(),
                    appRepository,
                    favouritesRepository,
                    userPreferences,
                    entitlementRepository,
                    (parent as ComponentProvider).dependencies.get("androidx.media3.datasource.cache.CacheDataSource.Factory") {
                        // The CacheDataSource.Factory and its HttpDataSource.Factory and
                        // SimpleCache inputs are each cached in the parent. Media3 permits only
                        // one SimpleCache per cache directory, and this lookup keeps a single
                        // shared instance.
                        parent.provideCacheFactory(
                            (parent as ComponentProvider).dependencies.get("androidx.media3.datasource.HttpDataSource.Factory") {
                                parent.provideHttpFactory()
                            },
                            (parent as ComponentProvider).dependencies.get("androidx.media3.datasource.cache.SimpleCache") {
                                parent.provideCache(parent.context)
                            }
                        )
                    },
                    dispatchers
                )
            }
        }

    val desktopWallpaperStore: DesktopWallpaperStore
        get() = DesktopWallpaperStore(appNetworkService, userPreferences, desktopWallpaperDao)

    override val rootNavigationPresenter: RootNavigationPresenter
        get() {
            require(parent is ComponentProvider)
            // Cached in this component, so the RemixRepository and AiWallpaperRepository passed in
            // are built only once. The factory lambdas for HomePresenter, WallpaperListComponent,
            // WallpaperPreviewComponent and PaywallComponent read the getters they use each time
            // they run. For example, two HomePresenters get two ForYouRepository instances but the
            // same parent-cached SliderDao.
            return dependencies.get("welridex.ai.shared.RootNavigationPresenter") {
                RootNavigationPresenter(
                    presenterContext,
                    parent.authGateway(),
                    dispatchers,
                    userPreferences,
                    entitlementRepository,
                    purchaseManager,
                    appRepository,
                    RemixRepository(
                        appNetworkService,
                        userPreferences,
                        parent.authGateway(),
                        newSeriesDao,
                        newForYouDao,
                        userRemixGenerationDao
                    ),
                    AiWallpaperRepository(
                        appNetworkService,
                        userPreferences,
                        parent.authGateway(),
                        userAiGenerationDao,
                        system,
                        PromptEnhancer(appNetworkService)
                    ),
                    parent.userDataRepository(),
                    { arg0, arg1, arg2, arg3 ->
                        HomePresenter(
                            arg0,
                            arg1,
                            arg2,
                            arg3,
                            SliderStore(
                                appNetworkService,
                                (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.dao.SliderDao") {
                                    // Built from the database and commonWallpaperDao and shared
                                    // through the parent's cache under its own key. Only the
                                    // SliderStore around it is new for each HomePresenter.
                                    parent.bindSliderDao(SliderDaoImpl(database, commonWallpaperDao))
                                }
                            ),
                            forYouRepository,
                            seriesCollectionStore,
                            seriesWallpaperStore,
                            desktopWallpaperStore,
                            liveWallpaperSync,
                            parent.authGateway(),
                            AiModelsRepository(appNetworkService),
                            communityGenerationRepository,
                            userPreferences,
                            entitlementRepository,
                            appRepository,
                            dispatchers,
                            system,
                            { savedContext, savedArg1, savedArg2 ->
                                FavouritesComponent(
                                    savedContext,
                                    savedArg1,
                                    savedArg2,
                                    parent.authGateway(),
                                    FavouritesStore(
                                        parent.userDataRepository(),
                                        favouriteDao,
                                        appNetworkService,
                                        entitlementRepository,
                                        favouritesRepository,
                                        parent.authGateway(),
                                        newSeriesDao,
                                        newForYouDao,
                                        liveWallpaperDao,
                                        desktopWallpaperDao,
                                        system
                                    ),
                                    dispatchers
                                )
                            },
                            { createContext, createArg1, createArg2 ->
                                SearchComponent(
                                    createContext,
                                    createArg1,
                                    createArg2,
                                    entitlementRepository,
                                    userPreferences,
                                    parent.authGateway(),
                                    SearchRepository(appNetworkService, commonWallpaperDao),
                                    RecommendationRepository(appNetworkService),
                                    dispatchers,
                                    appNetworkService,
                                    creationInterstitialAdHandler
                                )
                            },
                            appInfo,
                            homeInterstitialAdHandler
                        )
                    },
                    { arg0, arg1, arg2, arg3, arg4, arg5 ->
                        WallpaperListComponent(
                            arg0,
                            arg1,
                            arg2,
                            arg3,
                            arg4,
                            arg5,
                            parent.authGateway(),
                            forYouRepository,
                            seriesWallpaperStore,
                            desktopWallpaperStore,
                            seriesCollectionStore,
                            liveWallpaperSync,
                            CommunityRemixRepository(
                                appNetworkService,
                                newSeriesDao,
                                newForYouDao,
                                communityGeneratedRemixDao
                            ),
                            communityGenerationRepository,
                            RemixSyncRepository(
                                appNetworkService,
                                parent.authGateway(),
                                newSeriesDao,
                                newForYouDao,
                                userRemixGenerationDao
                            ),
                            ImageSyncRepository(appNetworkService, parent.authGateway(), userAiGenerationDao),
                            dispatchers,
                            userPreferences,
                            entitlementRepository
                        )
                    },
                    { arg0, arg1, arg2, arg3, arg4, arg5 ->
                        WallpaperPreviewComponent(
                            arg0,
                            arg1,
                            arg2,
                            arg3,
                            arg4,
                            arg5,
                            appRepository,
                            favouritesRepository,
                            userPreferences,
                            UpscaleService(
                                appNetworkService,
                                userPreferences,
                                parent.authGateway(),
                                userRemixGenerationDao,
                                userAiGenerationDao,
                                appInfo
                            ),
                            userPreferences,
                            entitlementRepository,
                            dispatchers,
                            previewAdHandler,
                            previewBaseAdHandler,
                            previewSecondaryAdHandler,
                            imagePreviewPlatform,
                            commonWallpaperDao
                        )
                    },
                    { arg0, arg1 ->
                        PaywallComponent(
                            arg0,
                            arg1,
                            parent.authGateway(),
                            userPreferences,
                            dispatchers,
                            purchaseManager
                        )
                    },
                    system,
                    imagePreviewPlatform,
                    appInfo
                )
            }
        }

    val forYouRepository: ForYouRepository
        get() = ForYouRepository(appNetworkService, userPreferences, newForYouDao)

    val liveWallpaperSync: LiveWallpaperRepository
        get() = LiveWallpaperRepository(appNetworkService, userPreferences, liveWallpaperDao)

    /**
     * The SeriesCollectionDao is cached in the parent, while the SeriesCollectionStore wrapping it
     * is rebuilt on each read.
     */
    val seriesCollectionStore: SeriesCollectionStore
        get() {
            require(parent is ComponentProvider)
            return SeriesCollectionStore(
                appNetworkService,
                (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.dao.SeriesCollectionDao") {
                    // The DAO lookup runs on each read, but only a cache miss in the parent calls
                    // SeriesCollectionDaoImpl(database) and bindSeriesCollectionDao.
                    parent.bindSeriesCollectionDao(SeriesCollectionDaoImpl(database))
                }
            )
        }

    val seriesWallpaperStore: SeriesWallpaperStore
        get() = SeriesWallpaperStore(appNetworkService, userPreferences, newSeriesDao)

    val homeInterstitialAdHandler: AdHandler
        get() = bindHomeInterstitialAdHandler(admobInterstitialAdsHandler)

    val imagePreviewPlatform: ImagePreviewPlatform
        get() {
            require(parent is ComponentProvider)
            // bindImagePreviewPlatform runs on every read, but the AndroidImagePreviewPlatform
            // inside is cached in this component because it takes the activity. It is read once
            // for the root presenter and again each time a preview component is built.
            return bindImagePreviewPlatform(
                dependencies.get("welridex.ai.shared.features.preview.AndroidImagePreviewPlatform") {
                    AndroidImagePreviewPlatform(
                        (parent as ComponentProvider).dependencies.get("welridex.ai.shared.domain.image.image.ImageManager") {
                            // The ImageManager, the WallpaperManager it is built with, and the
                            // FileController each live in the parent's cache. Only the platform
                            // wrapper is activity-scoped.
                            parent.provideImageManager(
                                parent.context,
                                (parent as ComponentProvider).dependencies.get("android.app.WallpaperManager") {
                                    parent.provideWallpaperManager(parent.context)
                                }
                            )
                        },
                        (parent as ComponentProvider).dependencies.get("welridex.ai.shared.domain.saving.FileController") {
                            FileController(parent.context)
                        },
                        activity,
                        appInfo
                    )
                }
            )
        }

    val liveWallpaperDao: LiveWallpaperDao
        get() {
            require(parent is ComponentProvider)
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.dao.LiveWallpaperDao") {
                // Same pattern as the other DAOs: LiveWallpaperDaoImpl on the shared database,
                // bound and cached in the parent. The LiveWallpaperRepository, AppRepository and
                // favourites code all read this one instance.
                parent.bindLiveWallpaperDao(LiveWallpaperDaoImpl(database))
            }
        }

    val newForYouDao: ForYouWallpaperDao
        get() {
            require(parent is ComponentProvider)
            // Cached in the parent under its own key. The ForYou, remix and favourites code paths
            // share it through this getter.
            return (parent as ComponentProvider).dependencies.get("welridex.ai.shared.cache.dao.NewForYou") {
                parent.bindForYouWallpaperDao(ForYouWallpaperDaoImpl(database))
            }
        }
}
