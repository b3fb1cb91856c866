// Stands in for RevenueCat's models (com.revenuecat.purchases:purchases-kmp-models): only the
// members the app reads.
package com.revenuecat.purchases.kmp.models

class Offerings(val current: Offering?, val all: Map<String, Offering>)

class Offering(val identifier: String, val metadata: Map<String, Any>, val availablePackages: List<Package>)

class Package(val identifier: String, val storeProduct: StoreProduct, val offering: String)

class StoreProduct(val id: String, val title: String, val localizedDescription: String?, val price: Price)

class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)

class StoreTransaction(val transactionId: String?, val productIds: List<String>, val purchaseTime: Long)

class CustomerInfo(val originalAppUserId: String)

enum class PurchasesErrorCode { PurchaseNotAllowedError }

class PurchasesError(val code: PurchasesErrorCode, val underlyingErrorMessage: String?) {
    /**
     * Gives the code's enum name in this stub, where the library gives the code's readable
     * description.
     */
    val message: String get() = code.name
}
