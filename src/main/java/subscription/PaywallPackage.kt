/*
 * Holds what the paywall needs for each store package: display strings, optional parsed metadata,
 * amount and description, a SubscriptionPeriod, and the RevenueCat Package itself in data.
 */
package subscription

import com.revenuecat.purchases.kmp.models.Package

/** A plan's offering metadata, parsed by app.paywall.parseMetadata. */
data class PlanMetadata(
    val onSale: Boolean,
    val offerText: String,
    val heavyGeneration: Boolean,
)

enum class SubscriptionPeriod { Monthly, Annual, Lifetime, Weekly, Unknown }

/** A store package as the paywall and the sparks sheet show it (app.paywall.toPackageModel). */
data class PaywallPackage(
    val title: String,
    val price: String,
    val metadata: PlanMetadata?,
    val amount: Int?,
    val productDescription: String?,
    val period: SubscriptionPeriod,
    val data: Package,
)
