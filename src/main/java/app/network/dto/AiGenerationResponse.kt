/*
 * Decodes a generation reply with kotlinx.serialization: an integer code, an optional message, and
 * an optional Data payload whose snake_case JSON keys map to camelCase properties through
 * SerialName.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiGenerationResponse(
    val code: Int,
    val data: Data? = null,
    val message: String? = null
) {
    companion object
    @Serializable
    data class Data(
        @SerialName("current_sparks")
        val currentSparks: Int,
        val id: String,
        @SerialName("image_url")
        val imageUrl: String,
        val prompt: String,
        @SerialName("request_timestamp")
        val requestTimestamp: String,
        val model: String,
        val upscale: Boolean
    ) {
        companion object
    }
}
