package app.di

import android.content.Context
import app.analytics.AuthStateSynchronizer
import app.analytics.SignInSetup
import app.auth.AuthGateway
import app.auth.AuthRepository
import app.cache.ComponentProvider
import app.cache.DriverFactory
import app.cache.NullSafeCache
import app.core.HeaderPlugin
import app.core.Plugin
import app.core.PurchaseManager
import app.core.UserAgentPlugin
import app.network.dto.UserDataRepository
import preferences.UserPreferences
import app.util.CollectionUtils
import app.wallpaper.SearchStore
import app.wallpaper.SeriesStore
import ui.about.DefaultDispatchersProvider

/**
 * Key strings must stay unique per type, because two getters that share a key receive the same
 * cached instance.
 */
class AppComponent(
    context: Context,
) : AppModule(context), ComponentProvider {

    // Scoped instances, each created once per key
    override val registry: NullSafeCache = NullSafeCache()

    /**
     * Built once per key, so its AuthRepository keeps the taskScheduler and wallpaperSetter
     * instances read at that first call.
     */
    override val authorizationGateway: AuthGateway
        get() = registry.get("welridex.ai.shared.features.auth.AuthorizationGateway") {
            createAuthGateway(
                AuthRepository(
                    firebaseAuth,
                    taskScheduler,
                    appStore,
                    favouriteDao,
                    dispatchersProvider,
                    AuthStateSynchronizer(
                        taskScheduler,
                        dispatchersProvider,
                        wallpaperSetter,
                        appStore,
                        system,
                    ),
                    registry.get("welridex.ai.shared.cache.dao.UserRemixGenerationDao") {
                        createEventDao(SeriesStore(database))
                    },
                )
            )
        }

    /**
     * Not held in the registry: every read builds a new UserDataRepository, though the Firestore
     * client inside it is shared.
     */
    override val taskScheduler: UserDataRepository
        get() = UserDataRepository(
            firebaseAuth,
            registry.get("dev.gitlive.firebase.firestore.FirebaseFirestore") { createFirestore(sqlDriver) },
        )

    /**
     * Also rebuilt on every read, while the network service and HttpClient it wraps are created
     * once and reused.
     */
    override val wallpaperSetter: SignInSetup
        get() = SignInSetup(
            taskScheduler,
            appStore,
            favouriteDao,
            PurchaseManager(
                dispatchersProvider,
                registry.get("welridex.ai.shared.datasource.network.AppNetworkService") {
                    createSystemClient(
                        registry.get("io.ktor.client.HttpClient") { createHttpClient(system, appInfo) },
                        system,
                    )
                },
                appStore,
                firebaseAuth,
                postAuthProcess
            ),
            dispatchersProvider,
            postAuthProcess,
            system,
        )

    val appInfo
        get() = registry.get("welridex.ai.shared.core.AppInfo") { context.getAppInfo() }

    val appStore
        get() = registry.get("welridex.ai.shared.cache.datastore.AppStore") {
            // The DataStore is cached under its own key, so any entry asking for that key gets the
            // same instance.
            UserPreferences(
                registry.get("androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>") {
                    context.provideDataStore()
                }
            )
        }

    val dispatchersProvider
        get() = registry.get("welridex.ai.shared.util.DispatchersProvider") {
            createDispatchersProvider(DefaultDispatchersProvider())
        }

    val favouriteDao
        get() = registry.get("welridex.ai.shared.cache.dao.FavouriteDao") {
            createSearchDao(SearchStore(database))
        }

    val firebaseAuth
        get() = registry.get("dev.gitlive.firebase.auth.FirebaseAuth") { createAuthRepository() }

    val postAuthProcess
        get() = registry.get("welridex.ai.shared.domain.interactors.PlatformPostAuthenticationProcess") {
            createWallpaperStore(context)
        }

    /**
     * One driver per component: the database is built on this instance.
     */
    val sqlDriver
        get() = registry.get("app.cash.sqldelight.db.SqlDriver") {
            createDriverFromFactory(registry.get("welridex.ai.shared.cache.DriverFactory") { DriverFactory(context) })
        }

    val system
        get() = registry.get("welridex.ai.shared.system.System") { createSystemInfo() }

    val database
        get() = registry.get("welridex.ai.cache.TrueDatabase") { createDatabaseQueries(sqlDriver) }

    /**
     * Every read builds a new set and new plugin objects; only the AppInfo they wrap is cached.
     */
    override val databaseTypes: Set<Plugin>
        get() = CollectionUtils.setOf(
            headerPlugin(HeaderPlugin(appInfo)),
            userAgentPlugin(UserAgentPlugin(appInfo)),
        )
}
