/*
 * Wires the app's object graph on top of AppModule. Most dependencies are fetched from the
 * dependencies cache by a string key and a factory lambda, but userDataSource, postSignInSetup and
 * plugins are built anew on each read. Factories call other getters, so reading one property can
 * build a chain: database pulls sqlDriver, which pulls DriverFactory(context). The four override
 * functions return the matching properties for ComponentProvider.
 */
package app.di

import android.content.Context
import app.analytics.AnalyticsService
import app.analytics.AuthStateSynchronizer
import app.analytics.SignInSetup
import app.auth.AuthGateway
import app.auth.provideAuthRepository
import app.auth2.AuthRepository
import app.cache.ComponentProvider
import app.cache.DriverFactory
import app.cache.NullSafeCache
import app.core.HeaderPlugin
import app.core.Plugin
import app.core.PurchaseManager
import app.core.UserAgentPlugin
import app.network.dto.UserDataRepository
import preferences.UserPreferences
import dev.gitlive.firebase.Firebase
import app.wallpaper.UserRemixGenerationDaoImpl
import app.wallpaper.FavouriteDaoImpl
import ui.about.DefaultDispatchersProvider

class AppComponent(
    context: Context,
) : AppModule(context), ComponentProvider {

    // Scoped instances, each created once per key
    override val dependencies: NullSafeCache = NullSafeCache()

    /**
     * Built once per key, so its AuthRepository keeps the userDataSource and postSignInSetup
     * instances read at that first call.
     */
    override val authorizationGateway: AuthGateway
        get() = dependencies.get("welridex.ai.shared.features.auth.AuthorizationGateway") {
            // userDataSource is read twice here, so AuthRepository and AuthStateSynchronizer each
            // receive a separate UserDataRepository, while appStore, favouriteDao and
            // dispatchersProvider come from the cache.
            bindAuthGateway(
                AuthRepository(
                    firebaseAuth,
                    userDataSource,
                    appStore,
                    favouriteDao,
                    dispatchersProvider,
                    AuthStateSynchronizer(
                        userDataSource,
                        dispatchersProvider,
                        postSignInSetup,
                        appStore,
                        system,
                    ),
                    dependencies.get("welridex.ai.shared.cache.dao.UserRemixGenerationDao") {
                        // This nested lookup runs inside the gateway factory; the remix DAO is
                        // built on database, which in turn pulls sqlDriver.
                        bindUserRemixGenerationDao(UserRemixGenerationDaoImpl(database))
                    },
                )
            )
        }

    /**
     * Not cached: every read builds a new UserDataRepository, and only the Firestore instance
     * inside it, made from sqlDriver, goes through dependencies.
     */
    override val userDataSource: UserDataRepository
        get() = UserDataRepository(
            firebaseAuth,
            dependencies.get("dev.gitlive.firebase.firestore.FirebaseFirestore") { provideFirestore(sqlDriver) },
        )

    /**
     * Also rebuilt on every read, together with a fresh PurchaseManager; its network backend and
     * HttpClient go through their own cache keys, so repeated reads get them from dependencies.
     */
    override val postSignInSetup: SignInSetup
        get() = SignInSetup(
            userDataSource,
            appStore,
            favouriteDao,
            PurchaseManager(
                dispatchersProvider,
                dependencies.get("welridex.ai.shared.datasource.network.AppNetworkService") {
                    // The HttpClient is made from system and appInfo, then passed with system to
                    // createBackend, and each result is looked up under its own key.
                    createBackend(
                        dependencies.get("io.ktor.client.HttpClient") { provideHttpClient(system, appInfo) },
                        system,
                    )
                },
                appStore,
                firebaseAuth,
                platformComponent
            ),
            dispatchersProvider,
            platformComponent,
            system,
        )

    /**
     * Read by the HttpClient factory and by both plugins.
     */
    val appInfo
        get() = dependencies.get("welridex.ai.shared.core.AppInfo") { provideAppInfo(context) }

    val appStore
        get() = dependencies.get("welridex.ai.shared.cache.datastore.AppStore") {
            // The settings DataStore is looked up under its own key before being wrapped in
            // UserPreferences, which is what appStore yields.
            UserPreferences(
                dependencies.get("androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>") {
                    provideSettingsStore(context)
                }
            )
        }

    val dispatchersProvider
        get() = dependencies.get("welridex.ai.shared.util.DispatchersProvider") {
            DefaultDispatchersProvider().bind()
        }

    val favouriteDao
        get() = dependencies.get("welridex.ai.shared.cache.dao.FavouriteDao") {
            bindFavouriteDao(FavouriteDaoImpl(database))
        }

    val firebaseAuth
        get() = dependencies.get("dev.gitlive.firebase.auth.FirebaseAuth") { Firebase.provideAuthRepository() }

    /**
     * The same AnalyticsService(context) is handed to both PurchaseManager and SignInSetup as
     * platformComponent.
     */
    val platformComponent
        get() = dependencies.get("welridex.ai.shared.domain.interactors.PlatformPostAuthenticationProcess") {
            AnalyticsService(context)
        }

    /**
     * One driver per component: the database is built on this instance.
     */
    val sqlDriver
        get() = dependencies.get("app.cash.sqldelight.db.SqlDriver") {
            // DriverFactory(context) has its own cache key, and createDriverFromFactory turns it
            // into the SqlDriver that both database and Firestore are built on.
            createDriverFromFactory(dependencies.get("welridex.ai.shared.cache.DriverFactory") { DriverFactory(context) })
        }

    val system
        get() = dependencies.get("welridex.ai.shared.system.System") { provideSystemInfo() }

    /**
     * These are the queries over sqlDriver; favouriteDao and the remix DAO both wrap this value.
     */
    val database
        get() = dependencies.get("welridex.ai.cache.TrueDatabase") { createDatabaseQueries(sqlDriver) }

    /**
     * Each read creates a new Set and new plugin objects, both taking appInfo, and multibindings
     * returns this set.
     */
    override val plugins: Set<Plugin>
        get() = setOf(
            headerPlugin(HeaderPlugin(appInfo)),
            userAgentPlugin(UserAgentPlugin(appInfo)),
        )

    override fun userDataRepository(): UserDataRepository = userDataSource

    override fun signInSetup(): SignInSetup = postSignInSetup

    override fun authGateway(): AuthGateway = authorizationGateway

    override fun multibindings(): Set<*> = plugins
}
