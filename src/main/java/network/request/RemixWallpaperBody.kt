/*
 * Describes a wallpaper remix request that kotlinx.serialization writes as JSON, each key taken
 * from @SerialName rather than from the property name.
 */
package network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * wallpaperType travels under the key "type"; prompt defaults to null, so callers may leave it
 * out.
 */
@Serializable
data class RemixWallpaperBody(
    @SerialName("user_id")
    val userId: String,
    @SerialName("wallpaper_id")
    val wallpaperId: String,
    @SerialName("wallpaper_url")
    val wallpaperUrl: String,
    @SerialName("wallpaper_thumbnail")
    val wallpaperThumbnail: String,
    @SerialName("selected_style")
    val selectedStyle: String,
    @SerialName("type")
    val wallpaperType: String,
    @SerialName("prompt_strength")
    val promptStrength: String,
    @SerialName("wallpaper_category")
    val wallpaperCategory: String,
    @SerialName("prompt")
    val prompt: String? = null
)
