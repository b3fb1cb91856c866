/*
 * Pairs an image URL, from JSON key image_url, with an upscale flag.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OutputDto(
    @SerialName("image_url")
    val imageUrl: String,
    val upscale: Boolean
)
