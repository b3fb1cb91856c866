package app.network.dto

import app.wallpaper.data.UserGeneratedRemixEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * data and message default to null when their keys are absent, so code alone can decode.
 */
@Serializable
internal data class RemixGenerationResponse(
    val code: Int,
    val data: Data? = null,
    val message: String? = null
) {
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
        val wallpaper: ListState
    ) {
        /**
         * Only the first output is read, and first() throws when outputs is empty. generatedAt
         * takes request_timestamp, and currentSparks is not carried over.
         */
        fun toDomain() = UserGeneratedRemixEntity(
            id = id,
            imageUrl = output.first().imageUrl,
            thumbnailUrl = thumbnailUrl,
            hdUrl = output.first().upscale,
            wallpaperId = wallpaper.original.id,
            type = type,
            style = style,
            generatedAt = requestTimestamp,
            seriesId = wallpaper.series?.id,
            forYouId = wallpaper.forYou?.wallpaperId
        )
    }
}
