/*
 * Holds the image upscale API response: a numeric code plus an optional payload and message, each
 * decoding to null when its key is missing.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("welridex.ai.shared.datasource.network.UpscaleGenImageResponse")
data class UpscaleGenImageResponse(
    val code: Int,
    val data: Data? = null,
    val message: String? = null
) {
    /**
     * Maps the snake_case JSON keys to properties; both have no default, so a payload lacking
     * either fails to decode.
     */
    @Serializable
    @SerialName("welridex.ai.shared.datasource.network.UpscaleGenImageResponse.Data")
    data class Data(
        @SerialName("current_sparks")
        val currentSparks: Int,
        @SerialName("image_url")
        val imageUrl: String
    )
}
