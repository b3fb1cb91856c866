/*
 * Decoded with kotlinx.serialization. A response missing either key still decodes, as an empty
 * list or a null offer.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * App state of app-state/v4: the paywall features and the offer text.
 */
@Serializable
data class AppStateDto(
    @SerialName("paywall_data")
    val paywallData: List<PaywallData> = listOf(),
    @SerialName("offer_string")
    val offerString: String? = null
) {
    /**
     * All three fields are required, so a paywall entry missing any of them fails decoding.
     */
    @Serializable
    data class PaywallData(
        val title: String,
        val description: String,
        val tier: String
    )
}
