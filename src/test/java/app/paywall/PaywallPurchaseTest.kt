/*
 * Runs PaywallComponent.purchase against StandInBilling and the backend held by WiredGraphTest. A
 * signed-out purchase fails as unauthorized, and a signed-in one without approval fails with retry
 * enabled and no grant. An approved purchase succeeds and grants the product. A separate test
 * round-trips ErrorDialogType.PurchaseFailed through ErrorDialogTypeConverter as a Compose saver
 * and checks its JSON form.
 */
package app.paywall

import app.WiredGraphTest
import app.generation.ErrorDialogType
import app.generation.LoadState
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.StandInBilling
import com.revenuecat.purchases.kmp.configure
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The paywall's purchase flow, built with the arguments the activity graph gives PaywallComponent. */
@RunWith(RobolectricTestRunner::class)
class PaywallPurchaseTest : WiredGraphTest() {
    private val billing = Purchases.configure("local")
    private val component = PaywallComponent(
        DefaultComponentContext(LifecycleRegistry()), null, gateway, prefs, dispatchers, purchaseManager,
    )
    private val annual = StandInBilling.offerings.all.getValue("default").availablePackages.last()

    /**
     * Starts a purchase, then waits up to ten seconds for the first Success or Error in state,
     * skipping the values in between. A timeout throws instead of returning.
     */
    private fun purchaseResult(): LoadState = runBlocking {
        component.purchase(annual)
        withTimeout(10_000) { component.state.first { it is LoadState.Success || it is LoadState.Error } }
    }

    @Test
    fun signedOutOrUnpaidPurchaseFailsAndGrantsNothing() = runBlocking {
        FirebaseAuth.getInstance().signOut()
        assertEquals(LoadState.Error("Unauthorized User"), purchaseResult())
        // Without this reset, the next purchaseResult would match the Error already held in state
        // and return at once.
        component.resetState()

        gateway.signInWithGoogle("local-google-id-token", null).getOrThrow()
        // The user is signed in but no purchase is approved, so the cast fails the test if the
        // result is not an Error.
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
        // A SaverScope that accepts every value lets save run outside composition, and restore
        // must give back an equal value.
        val saved = with(ErrorDialogTypeConverter) { androidx.compose.runtime.saveable.SaverScope { true }.save(failed) }
        assertEquals(failed, ErrorDialogTypeConverter.restore(saved!!))
        val noOrder = failed.copy(orderId = null)
        assertEquals(noOrder, ErrorDialogTypeConverter.restore(with(ErrorDialogTypeConverter) { androidx.compose.runtime.saveable.SaverScope { true }.save(noOrder) }!!))
        assertEquals(ErrorDialogType.None, ErrorDialogTypeConverter.fromMap(mapOf("type" to "None")))
        // The JSON text has a space after each colon.
        assertTrue(failed.errorToJson(true).contains("\"orderId\": \"GP.1\""))
    }
}
