/*
 * Holds the fields of an image generation request and serializes them as JSON under snake_case
 * keys such as is_ios and user_id.
 */
package network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GenerateImageRequest(
    @SerialName("is_ios")
    val isIos: Boolean,
    @SerialName("user_id")
    val userId: String,
    @SerialName("prompt")
    val prompt: String,
    @SerialName("model")
    val model: String
)
