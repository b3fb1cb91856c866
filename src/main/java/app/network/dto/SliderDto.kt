/*
 * Describes one slider entry from JSON, optionally embedding a for-you or series wallpaper; the
 * type and data keys must appear yet may hold null.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SliderDto(
    val id:Int,
    val position: Int,
    val background: String?=null,
    val title:String,
    val description:String,
    @SerialName("for_you_wallpaper")
    val forYouWallpaperDto: ForYouWallpaperDto?=null,
    @SerialName("series_wallpaper")
    val seriesWallpaperDto: SeriesWallpaperDto?=null,
    val type:String?,
    val data:String?
)
