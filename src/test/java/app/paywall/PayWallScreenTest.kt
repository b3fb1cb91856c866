/*
 * Drives PayWallScreen through Compose with a PaywallComponent built the way the activity graph
 * builds it. The screen is given an already loaded list of plans, so it renders without fetching.
 * Its composition locals are filled with hosts that do nothing or only record. A first tap on the
 * lifetime plan, made without a sign-in, ends in an error. After signing in and approving the next
 * purchase in StandInBilling, a second tap closes the screen and the backend records the grant.
 */
package app.paywall

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.WiredGraphTest
import app.billing.LocalPurchaseManager
import app.billing.LocalSubscriptionManager
import app.billing.PaywallPurchaseManager
import app.billing.StoreSubscriptionManager
import app.generation.LoadState
import app.subscription.OfferingsState
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.StandInBilling
import com.revenuecat.purchases.kmp.configure
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.system.AndroidEmailHandler
import platform.LinkHandler
import platform.LocalLinkHandler
import platform.LocalEmailSender
import ui.about.LocalHostProvider
import ui.about.MessageHost
import welridex.ai.RegisterActivityRule

/** The paywall screen over the billing stand-in's offerings, with the component the graph builds for it. */
@RunWith(RobolectricTestRunner::class)
class PayWallScreenTest : WiredGraphTest() {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    /**
     * Declared before component, and Kotlin runs property initializers in order, so Purchases is
     * configured before PaywallComponent is built.
     */
    private val billing = Purchases.configure("local")
    private val component = PaywallComponent(DefaultComponentContext(LifecycleRegistry()), null, gateway, prefs, dispatchers, purchaseManager)
    private val offering = StandInBilling.offerings.all.getValue("default")
    /**
     * Each package of the default offering becomes a plan model, using the offering's metadata for
     * that package's identifier.
     */
    private val plans = offering.availablePackages.map { it.toPackageModel(offering.metadata.metadataFromMap(it.identifier)) }
    private var closed = false
    private val link = object : LinkHandler { override suspend fun open(url: String) {} }

    private fun show() = compose.setContent {
        CompositionLocalProvider(
            LocalHostProvider provides object : MessageHost {
                override fun isVisible() = false
                override fun showMessage(message: String, actionLabel: String?, withDismissAction: Boolean,
                                         duration: SnackbarDuration, onSnackbarResult: (SnackbarResult) -> Unit) {}
            },
            LocalPurchaseManager provides PaywallPurchaseManager(component, { plans }, {}),
            LocalEmailSender provides AndroidEmailHandler(context),
            LocalLinkHandler provides link,
            LocalSubscriptionManager provides StoreSubscriptionManager(link),
        ) {
            // onSuccessBackPress is the only callback with an effect, and the test waits on closed
            // to know that a purchase completed.
            PayWallScreen({}, viewModel = component, restorePurchase = {}, payWallDataState = OfferingsState.Loaded(subscriptionPackages = plans),
                restorePurchaseState = LoadState.None, onBackPressed = {}, onSuccessBackPress = { closed = true })
        }
    }

    @Test
    fun defaultLifetimePlanStaysUnpaidUntilTheTestApprovesThePurchase() {
        show()
        compose.onNodeWithText("Prime Lifetime").assertExists()
        compose.onNodeWithText("Unlock Lifetime", useUnmergedTree = true).performClick()
        compose.waitUntil(10_000) { component.state.value is LoadState.Error }
        assertEquals(LoadState.Error("Unauthorized User"), component.state.value)

        // Clears the error from the first tap so that the second attempt starts from a clean
        // state.
        component.resetState()
        runBlocking { gateway.signInWithGoogle("local-google-id-token", null).getOrThrow() }
        // Approves only the next purchase, so it has to come before the second tap.
        StandInBilling.approveNextPurchase()
        compose.onNodeWithText("Unlock Lifetime", useUnmergedTree = true).performClick()
        compose.waitUntil(10_000) { closed }
        // The grant is keyed by the signed-in user's id.
        assertEquals(listOf("welridex.ai.prime_lifetime"), backend.grants[FirebaseAuth.LOCAL_UID])
    }
}
