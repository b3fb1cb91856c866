/*
 * Pairs a decoded list of wallpapers with a separately reported total count.
 */
package welridex.ai.datasource.network

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class LatestForYouWallpapersWithCount(
    val totalCount: Int,
    val wallpapers: List<ForYouWallpaperDto>
)
