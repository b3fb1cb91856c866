/*
 * Holds one wallpaper series record for kotlinx.serialization to decode, and every property is
 * required.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The input keys image, product_id and total_wallpapers map to imageUrl, productId and
 * totalWallpapers, and the other keys match the property names.
 */
@Serializable
@SerialName("welridex.ai.shared.datasource.network.SeriesDto")
public data class SeriesDto(
    val name: String,
    val description: String,
    @SerialName("image")
    val imageUrl: String,
    @SerialName("product_id")
    val productId: String,
    val highlight: Boolean,
    @SerialName("id")
    val id: String,
    val created: String,
    @SerialName("total_wallpapers")
    val totalWallpapers: Int,
    @SerialName("new")
    val new: Boolean,
)
