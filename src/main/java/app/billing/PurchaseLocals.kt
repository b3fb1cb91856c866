/*
 * Purchase and subscription-settings actions reach Compose screens through composition locals, and
 * reading either local with no provider above it fails. PaywallPurchaseManager matches a product
 * id against the paywall's current plans and hands the match to the paywall component.
 * StoreSubscriptionManager opens the store page through the link opener.
 */
package app.billing

import androidx.compose.runtime.staticCompositionLocalOf
import app.paywall.PaywallComponent
import platform.LinkHandler
import subscription.PaywallPackage

/** Buys a store product by its id and restores purchases; the paywall's processing dialog and buttons call it. */
interface PurchaseManager {
    suspend fun purchase(productId: String)

    suspend fun restorePurchases()
}

/** Opens the store's own page where the user manages the subscription. */
interface SubscriptionManager {
    suspend fun openSubscriptionSettings()
}

/** Purchases through the paywall's component: the product is looked up among the offered plans. */
class PaywallPurchaseManager(
    private val component: PaywallComponent,
    private val plans: () -> List<PaywallPackage>,
    private val restore: () -> Unit,
) : PurchaseManager {
    override suspend fun purchase(productId: String) {
        // The plans are read again on every call, so an id that matches none of them does nothing
        // and raises no error.
        plans().find { it.data.identifier == productId }?.let { component.purchase(it.data) }
    }

    override suspend fun restorePurchases() = restore()
}

/** The Play Store's subscription page, opened through the app's link opener. */
class StoreSubscriptionManager(private val link: LinkHandler) : SubscriptionManager {
    override suspend fun openSubscriptionSettings() = link.open("https://play.google.com/store/account/subscriptions")
}

val LocalPurchaseManager = staticCompositionLocalOf<PurchaseManager> { error("No PurchaseManager provided") }

val LocalSubscriptionManager = staticCompositionLocalOf<SubscriptionManager> { error("No SubscriptionManager provided") }
