/*
 * Decoded with kotlinx.serialization. Only original is required, and series and for_you default to
 * null.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The wallpaper a remix was made from: the original's id, and the series or For You wallpaper
 * it belongs to, if any.
 */
@Serializable
data class RemixWallpaperRefDto(
    val original: Original,
    val series: SeriesWallpaperDto? = null,
    @SerialName("for_you")
    val forYou: ForYouWallpaperDto? = null
) {
    /**
     * Only the source wallpaper's id is carried here.
     */
    @Serializable
    data class Original(
        val id: String
    )
}
