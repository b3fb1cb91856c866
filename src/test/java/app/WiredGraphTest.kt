/*
 * Builds the app's data, auth and purchase objects for Robolectric tests against a BackendStub
 * server, each field from the fields above it. JUnit makes a new instance per test, so every test
 * gets a fresh server, preferences file and database. waitFor drives the main looper while
 * polling, and tearDown resets process-wide state.
 */
package app

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsService
import app.analytics.AuthStateSynchronizer
import app.analytics.SignInSetup
import app.auth.AuthGateway
import app.auth.provideAuthRepository
import app.auth2.AuthRepository
import app.cache.DriverFactory
import app.datasource.network.WallpaperApiImpl
import app.di.NetworkModule
import app.model.AppInfo
import app.network.dto.UserDataRepository
import app.wallpaper.UserRemixGenerationDaoImpl
import app.wallpaper.FavouriteDaoImpl
import app.wallpaper.data.SliderDatabase
import backend.BackendStub
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import com.google.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.FirebaseFirestore
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import platform.AndroidSystemInfo
import preferences.UserPreferences
import ui.about.DefaultDispatchersProvider
import java.io.File

/** The data and auth objects wired as the app graph wires them, against the backend stand-in, fresh for each test. */
abstract class WiredGraphTest {
    protected val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The backend URL property is set inside this initializer, so it is already in place when the
     * api field below builds its HTTP client.
     */
    protected val backend = BackendStub().start().also { System.setProperty("welridex.backend", it.url) }
    protected val system = AndroidSystemInfo()
    protected val appInfo = AppInfo(1, "1.0", false)
    protected val api = WallpaperApiImpl(object : NetworkModule {}.provideHttpClient(system, appInfo), system)
    /** A client with no base URL or retries: it reaches nothing, so each call fails at once. */
    protected val offlineApi by lazy { WallpaperApiImpl(HttpClient(OkHttp), system) }
    protected val firestore = FirebaseFirestore()
    protected val firebaseAuth = Firebase.provideAuthRepository()
    protected val userData = UserDataRepository(firebaseAuth, firestore)
    /**
     * The nanoTime file name gives every instance its own DataStore file, so preferences from one
     * test don't carry into the next.
     */
    protected val prefs = UserPreferences(PreferenceDataStoreFactory.create { File(context.filesDir, "p${System.nanoTime()}.preferences_pb") })
    protected val db = SliderDatabase(DriverFactory(context).createDriver())
    protected val favourites = FavouriteDaoImpl(db)
    protected val dispatchers = DefaultDispatchersProvider()
    protected val analytics = AnalyticsService(context)
    protected val purchaseManager = app.core.PurchaseManager(dispatchers, api, prefs, firebaseAuth, analytics)
    protected val setup = SignInSetup(userData, prefs, favourites, purchaseManager, dispatchers, analytics, system)
    protected val gateway: AuthGateway = AuthRepository(
        firebaseAuth, userData, prefs, favourites, dispatchers,
        AuthStateSynchronizer(userData, dispatchers, setup, prefs, system), UserRemixGenerationDaoImpl(db),
    )

    /** Runs the main looper until [check] holds, for up to ten seconds. */
    protected fun waitFor(check: () -> Boolean) {
        // 400 rounds with a 25 ms sleep make the ten seconds. Each round idles the main looper so
        // that posted main-thread work can run before the next check.
        repeat(400) {
            if (check()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        // One last check after the loop turns a timeout into an assertion failure.
        assertTrue(check())
    }

    @After
    fun tearDown() {
        // FirebaseAuth is a process-wide instance, so signing out keeps one test's sign-in from
        // leaking into the next.
        FirebaseAuth.getInstance().signOut()
        System.clearProperty("welridex.backend")
        backend.close()
    }
}
