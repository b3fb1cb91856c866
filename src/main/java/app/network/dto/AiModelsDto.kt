/*
 * Holds one model entry decoded from JSON, with image_url mapped to imageUrl; no field has a
 * default, so every key is required.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiModelsDto(
    val title: String,
    val key: String,
    val description: String,
    @SerialName("image_url")
    val imageUrl: String,
    val size: List<String>,
    @SerialName("new")
    val new: Boolean,
    val ordering: Int
) {
    companion object
}
