/*
 * Holds paywall features and an optional offer string, empty and null by default.
 */
package app.model

data class AppState(
    val paywallFeatures: List<PaywallFeature> = listOf(),
    val offerString: String? = null,
)
