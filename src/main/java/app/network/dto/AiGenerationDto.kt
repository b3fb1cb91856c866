package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One AI generation as listed by remix/v2/all; a missing thumbnail_url decodes as null.
 */
@Serializable
data class AiGenerationDto(
    val id: String,
    @SerialName("image_url")
    val imageUrl: String,
    @SerialName("thumbnail_url")
    val thumbnailUrl: String? = null,
    val upscale: Boolean,
    val model: String,
    @SerialName("generated_at")
    val generatedAt: String,
    val prompt: String
)
