package app.paywall

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsService
import app.analytics.AuthStateSynchronizer
import app.analytics.SignInSetup
import app.auth.provideAuthRepository
import app.auth2.AuthRepository
import app.cache.DriverFactory
import app.datasource.network.WallpaperApiImpl
import app.di.NetworkModule
import app.generation.ErrorDialogType
import app.generation.LoadState
import app.model.AppInfo
import app.network.dto.UserDataRepository
import app.wallpaper.SeriesStore
import app.wallpaper.WallpaperTypeRepository
import app.wallpaper.data.SliderDatabase
import backend.BackendStub
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.StandInBilling
import com.revenuecat.purchases.kmp.configure
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platform.AndroidSystemInfo
import preferences.UserPreferences
import ui.about.DefaultDispatchersProvider
import java.io.File

/** The paywall's purchase flow, built with the arguments the activity graph gives PaywallComponent. */
@RunWith(RobolectricTestRunner::class)
class PaywallPurchaseTest {
    private val billing = Purchases.configure("local")
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val backend = BackendStub().start().also { System.setProperty("welridex.backend", it.url) }
    private val system = AndroidSystemInfo()
    private val firestore = FirebaseFirestore()
    private val firebaseAuth = Firebase.provideAuthRepository()
    private val userData = UserDataRepository(firebaseAuth, firestore)
    private val prefs = UserPreferences(PreferenceDataStoreFactory.create { File(context.filesDir, "p${System.nanoTime()}.preferences_pb") })
    private val db = SliderDatabase(DriverFactory(context).createDriver())
    private val favourites = WallpaperTypeRepository(db)
    private val dispatchers = DefaultDispatchersProvider()
    private val analytics = AnalyticsService(context)
    private val purchaseManager = app.core.PurchaseManager(
        dispatchers, WallpaperApiImpl(object : NetworkModule {}.provideHttpClient(system, AppInfo(1, "1.0", false)), system),
        prefs, firebaseAuth, analytics,
    )
    private val gateway = AuthRepository(
        firebaseAuth, userData, prefs, favourites, dispatchers,
        AuthStateSynchronizer(userData, dispatchers, SignInSetup(userData, prefs, favourites, purchaseManager, dispatchers, analytics, system), prefs, system),
        SeriesStore(db),
    )
    private val component = PaywallComponent(
        DefaultComponentContext(LifecycleRegistry()), null, gateway, prefs, dispatchers, purchaseManager,
    )
    private val annual = StandInBilling.offerings.all.getValue("default").availablePackages.last()

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        System.clearProperty("welridex.backend")
        backend.close()
    }

    private fun purchaseResult(): LoadState = runBlocking {
        component.purchase(annual)
        withTimeout(10_000) { component.state.first { it is LoadState.Success || it is LoadState.Error } }
    }

    @Test
    fun signedOutOrUnpaidPurchaseFailsAndGrantsNothing() = runBlocking {
        FirebaseAuth.getInstance().signOut()
        assertEquals(LoadState.Error("Unauthorized User"), purchaseResult())
        component.resetState()

        gateway.signInWithGoogle("local-google-id-token", null).getOrThrow()
        val unpaid = purchaseResult() as LoadState.Error
        assertTrue(unpaid.enableRetry)
        assertNull(backend.grants[FirebaseAuth.LOCAL_UID])
    }

    @Test
    fun testApprovedPurchaseRunsTheBackendGrant() = runBlocking {
        gateway.signInWithGoogle("local-google-id-token", null).getOrThrow()
        StandInBilling.approveNextPurchase()
        assertEquals(LoadState.Success, purchaseResult())
        assertEquals(listOf(annual.storeProduct.id), backend.grants[FirebaseAuth.LOCAL_UID])
    }

    @Test
    fun errorGuideDataSurvivesTheSaverAndReadsAsJson() {
        val failed = ErrorDialogType.PurchaseFailed(listOf("sparks_10", "sparks_50"), "GP.1", "Purchase failed")
        val saved = with(ErrorDialogTypeConverter) { androidx.compose.runtime.saveable.SaverScope { true }.save(failed) }
        assertEquals(failed, ErrorDialogTypeConverter.restore(saved!!))
        assertEquals(ErrorDialogType.None, ErrorDialogTypeConverter.fromMap(mapOf("type" to "None")))
        assertTrue(failed.errorToJson(true).contains("\"orderId\": \"GP.1\""))
    }
}
