/*
 * Describes one remix generation as parsed from JSON, with its outputs read from the "outputs" key
 * and an optional thumbnail that defaults to null.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemixGenerationDto(
    val id: String,
    @SerialName("outputs")
    val output: List<OutputDto>,
    @SerialName("thumbnail_url")
    val thumbnailUrl: String? = null,
    val type: String,
    val style: String,
    @SerialName("generated_at")
    val generatedAt: String,
    val wallpaper: RemixWallpaperRefDto
)
