/*
 * Decodes one wallpaper record from JSON and copies it field for field into a
 * ForYouWallpaperEntity through toEntity. Several keys have alternative spellings: thumb is read
 * as thumbnail, high or image as url, and created_at as created. Encoding writes only the
 * SerialName keys.
 */
package app.network.dto

import app.wallpaper.data.ForYouWallpaperEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Fields without a default must appear in the JSON, or decoding fails. relatedSeries is nullable
 * but has no default, so its key is required even when its value is null.
 */
@Serializable
data class ForYouWallpaperDto(
    @SerialName("number") val number: Int,
    @SerialName("author") val author: String? = null,
    @SerialName("thumbnail")@JsonNames("thumb", "thumbnail") val thumbnail: String,
    @SerialName("url")@JsonNames("high", "image") val url: String,
    @SerialName("category") val category: String,
    @SerialName("id") val id: String,
    @SerialName("created")
    @JsonNames("created", "created_at")
    val created: String,
    @SerialName("related_series") val relatedSeries: String?,
    @SerialName("variant_id") val variantId: String? = null,
    @SerialName("main") val main: Boolean,
    @SerialName("apply_count") val applyCount: Int,
    @SerialName("trending") val trending: String? = null,
    @SerialName("tags") val tags: String? = null,
    @SerialName("author_social") val authorSocial: String? = null,
) {
    /**
     * The Int fields number and applyCount widen to Long without loss; trending becomes
     * trendingStage.
     */
    fun toEntity(): ForYouWallpaperEntity {
        // Apart from the two widenings and the rename, every value passes through unchanged, so
        // absent optional fields stay null in the entity.
        return ForYouWallpaperEntity(
            number = number.toLong(),
            author = author,
            thumbnail = thumbnail,
            url = url,
            category = category,
            id = id,
            created = created,
            relatedSeries = relatedSeries,
            variantId = variantId,
            main = main,
            applyCount = applyCount.toLong(),
            trendingStage = trending,
            tags = tags,
            authorSocial = authorSocial,
        )
    }

}
