/*
 * Describes one wallpaper of a series as kotlinx.serialization reads it; author may be null, and
 * variantId becomes null when the input omits it.
 */
package welridex.ai.datasource.network

import androidx.annotation.Keep
import entity.WallpaperEntity
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class SeriesWallpaperDto(
    val number: Int,
    val author: String?,
    val series: String,
    val thumbnail: String,
    val url: String,
    val id: String,
    val created: String,
    val variantId: String? = null,
    val main: Boolean
) {
    /**
     * Copies each field by name into WallpaperEntity without conversion or checks, so created
     * stays a string.
     */
    fun toEntity(): WallpaperEntity {
        return WallpaperEntity(
            id = id,
            url = url,
            number = number,
            author = author,
            series = series,
            thumbnail = thumbnail,
            created = created,
            variantId = variantId,
            main = main
        )
    }
}
