/*
 * Either the loaded packages, whose lists default to empty, or an error message; sparkProducts and
 * sparkPackage in the root screen branch on which case holds.
 */
package app.subscription

import subscription.PaywallPackage

/**
 * The store's offerings as the root presenter last read them: the spark packages and the subscription plans, or the
 * store's error message.
 */
sealed interface OfferingsState {
    data class Loaded(
        val sparkPackages: List<PaywallPackage> = emptyList(),
        val subscriptionPackages: List<PaywallPackage> = emptyList(),
    ) : OfferingsState

    data class Error(val message: String) : OfferingsState
}
