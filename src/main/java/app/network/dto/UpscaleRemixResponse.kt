/*
 * Holds the remix upscale response: a numeric code with an optional payload and message, each null
 * when absent.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("welridex.ai.shared.datasource.network.UpscaleRemixResponse")
data class UpscaleRemixResponse(
    val code: Int,
    val data: Data? = null,
    val message: String? = null
) {
    /**
     * The payload requires current_sparks and the OutputDto list, since neither has a default
     * value.
     */
    @Serializable
    @SerialName("welridex.ai.shared.datasource.network.UpscaleRemixResponse.Data")
    data class Data(
        @SerialName("current_sparks") val currentSparks: Int,
        val output: List<OutputDto>
    )
}
