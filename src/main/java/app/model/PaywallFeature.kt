/*
 * A plain data row: display title and description, plus the tier, which is matched by name against
 * FREE or PRIME.
 */
package app.model

/** A row of the paywall's feature list, from the backend's app state. */
data class PaywallFeature(
    val title: String,
    val description: String,
    val tier: PaywallTier,
)

/** The plan a paywall feature belongs to; the backend sends its name. */
enum class PaywallTier {
    FREE,
    PRIME
}
