package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The latest page of the list together with the total count of the whole list.
 */
@Serializable
data class LatestSeriesWallpapersWithCountDto(
    @SerialName("total_count")
    val totalCount: Int,
    val wallpapers: List<SeriesWallpaperDto>
)
