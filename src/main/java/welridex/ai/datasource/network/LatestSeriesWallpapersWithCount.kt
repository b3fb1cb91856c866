/*
 * Same shape as the for-you wrapper, but it holds series wallpaper records.
 */
package welridex.ai.datasource.network

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class LatestSeriesWallpapersWithCount(
    val totalCount: Int,
    val wallpapers: List<SeriesWallpaperDto>
)
