// Stands in for RevenueCat billing (com.revenuecat.purchases:purchases-kmp-core): it answers unpaid.
// Offerings come from a small local definition (StandInBilling.offerings), no entitlement is ever
// active, and a purchase fails unless a test's own call to StandInBilling.approveNextPurchase()
// lets the next one go through.
package com.revenuecat.purchases.kmp

import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.models.Offering
import com.revenuecat.purchases.kmp.models.Offerings
import com.revenuecat.purchases.kmp.models.Package
import com.revenuecat.purchases.kmp.models.Price
import com.revenuecat.purchases.kmp.models.PurchasesError
import com.revenuecat.purchases.kmp.models.PurchasesErrorCode
import com.revenuecat.purchases.kmp.models.StoreProduct
import com.revenuecat.purchases.kmp.models.StoreTransaction

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

interface PurchasesDelegate {
    fun onCustomerInfoUpdated(customerInfo: CustomerInfo)

    fun onPurchasePromoProduct(
        product: StoreProduct,
        startPurchase: (
            onError: (error: PurchasesError, userCancelled: Boolean) -> Unit,
            onSuccess: (storeTransaction: StoreTransaction, customerInfo: CustomerInfo) -> Unit
        ) -> Unit
    )
}

class PurchasesConfiguration private constructor() {
    class Builder(val apiKey: String) {
        var appUserId: String? = null
    }
}

fun Purchases.Companion.configure(apiKey: String, builder: PurchasesConfiguration.Builder.() -> Unit = {}): Purchases {
    val config = PurchasesConfiguration.Builder(apiKey).apply(builder)
    // When no user id is set, this fixed anonymous id is used, where RevenueCat generates a random
    // one.
    return Purchases(config.appUserId ?: "\$RCAnonymousID:local").also { shared = it }
}

class Purchases internal constructor(appUserId: String) {
    var appUserID: String = appUserId
        private set
    var delegate: PurchasesDelegate? = null

    /**
     * Ignored here; RevenueCat stores the email as a customer attribute.
     */
    fun setEmail(email: String?) {}

    fun getOfferings(onError: (error: PurchasesError) -> Unit, onSuccess: (offerings: Offerings) -> Unit) =
        onSuccess(StandInBilling.offerings)

    fun logIn(newAppUserID: String, onError: (error: PurchasesError) -> Unit, onSuccess: (customerInfo: CustomerInfo, created: Boolean) -> Unit) {
        appUserID = newAppUserID
        // Always succeeds, with created false and a fresh CustomerInfo, without contacting
        // RevenueCat.
        onSuccess(CustomerInfo(newAppUserID), false)
    }

    fun purchase(
        packageToPurchase: Package,
        onError: (error: PurchasesError, userCancelled: Boolean) -> Unit,
        onSuccess: (storeTransaction: StoreTransaction, customerInfo: CustomerInfo) -> Unit,
    ) {
        // An approved purchase succeeds without charging or opening any store flow, unlike
        // RevenueCat, which runs the store's purchase flow.
        if (StandInBilling.takeApproval()) {
            onSuccess(StoreTransaction("local-${System.nanoTime()}", listOf(packageToPurchase.storeProduct.id), System.currentTimeMillis()), CustomerInfo(appUserID))
        } else {
            onError(PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "Billing is not available here"), false)
        }
    }

    companion object {
        var logLevel: LogLevel = LogLevel.INFO
        internal var shared: Purchases? = null
        val isConfigured: Boolean get() = shared != null
        val sharedInstance: Purchases get() = checkNotNull(shared) { "Purchases has not been configured" }
    }
}

/** The local definition behind the stand-in; only a test's own call approves a purchase. */
object StandInBilling {
    private var approvals = 0

    fun approveNextPurchase() = synchronized(this) { approvals++ }

    internal fun takeApproval(): Boolean = synchronized(this) { (approvals > 0).also { if (it) approvals-- } }

    private fun pkg(offering: String, id: String, title: String, price: String, micros: Long) =
        Package(id, StoreProduct("welridex.ai.$id", title, title, Price(price, micros, "USD")), offering)

    val offerings: Offerings = listOf(
        Offering(
            "default",
            mapOf(
                "monthly" to "{on_sale = false, off = , heavy = false}",
                "annual" to "{on_sale = true, off = 40%, heavy = true}",
                "prime_lifetime" to "{on_sale = false, off = , heavy = true}",
            ),
            listOf(
                pkg("default", "monthly", "Prime Monthly", "$4.99", 4_990_000),
                pkg("default", "annual", "Prime Annual", "$29.99", 29_990_000),
                pkg("default", "prime_lifetime", "Prime Lifetime", "$79.99", 79_990_000),
            ),
        ),
        Offering(
            "sparks",
            mapOf("sparks_10" to "{on_sale = false, off = , heavy = false}", "sparks_50" to "{on_sale = true, off = 20%, heavy = true}"),
            listOf(pkg("sparks", "sparks_10", "10 Sparks", "$0.99", 990_000), pkg("sparks", "sparks_50", "50 Sparks", "$3.99", 3_990_000)),
        ),
    ).associateBy { it.identifier }.let { Offerings(it["default"], it) }
}
