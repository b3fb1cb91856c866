/*
 * A desktop wallpaper as decoded with kotlinx.serialization from the desktop calls of
 * WallpaperApi.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * number, thumbnail, url, series, id, created and apply_count must be present. The other fields
 * decode as null when absent.
 */
@Serializable
data class DesktopWallpaperDto(
    val number: Int,
    val author: String? = null,
    val thumbnail: String,
    val url: String,
    val series: String,
    val id: String,
    val created: String,
    val premium: Boolean? = null,
    @SerialName("apply_count")
    val applyCount: Int,
    val trending: String? = null,
    val tags: String? = null,
    @SerialName("author_social")
    val authorSocial: String? = null
)
