/*
 * Models the reply to a remix generation request as a status code, an optional data payload and an
 * optional message, both null when absent from the JSON. The payload can be turned into a
 * UserGeneratedRemixEntity through toEntity.
 */
package app.network.dto

import app.wallpaper.data.UserGeneratedRemixEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemixGenerationResponse(
    val code: Int,
    val data: Data? = null,
    val message: String? = null
) {
    /**
     * currentSparks is parsed here but toEntity does not copy it into the entity.
     */
    @Serializable
    data class Data(
        val id: String,
        @SerialName("outputs")
        val output: List<OutputDto>,
        @SerialName("thumbnail_url")
        val thumbnailUrl: String? = null,
        val style: String,
        @SerialName("current_sparks")
        val currentSparks: Int,
        @SerialName("request_timestamp")
        val requestTimestamp: String,
        val type: String,
        val wallpaper: RemixWallpaperRefDto
    ) {
        /**
         * Only the first output's imageUrl and upscale flag are kept, so an empty outputs list
         * makes first() throw NoSuchElementException. generatedAt takes requestTimestamp, and the
         * series and for-you ids stay null when those references are missing.
         */
        fun toEntity() = UserGeneratedRemixEntity(
            remixId = id,
            imageUrl = output.first().imageUrl,
            thumbnailUrl = thumbnailUrl,
            isUpscaled = output.first().upscale,
            originalWallpaperId = wallpaper.original.id,
            originalWallpaperType = type,
            styleUsed = style,
            generatedAt = requestTimestamp,
            serieswallpaper_id = wallpaper.series?.id,
            foryouwallpaper_id = wallpaper.forYou?.id
        )
    }
}
