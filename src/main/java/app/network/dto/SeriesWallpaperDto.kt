/*
 * Represents one series wallpaper decoded from JSON and converts it into the SeriesEntity storage
 * type. JsonNames lets thumbnail, url and created each be read from either of two keys.
 */
package app.network.dto

import app.wallpaper.data.SeriesEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Fields without defaults must be present in the JSON, or decoding fails.
 */
@Serializable
data class SeriesWallpaperDto(
    val number: Int,
    val author: String? = null,
    val series: String,
    @JsonNames("thumb","thumbnail")
    val thumbnail: String,
    @JsonNames("high","image")
    val url: String,
    val id: String,
    @JsonNames("created","created_at")
    val created: String,
    @SerialName("variant_id")
    val variantId: String? = null,
    val main: Boolean,
    @SerialName("apply_count")
    val applyCount: Int,
    val trending: String? = null,
    val tags: String? = null,
    @SerialName("author_social")
    val authorSocial: String? = null
){
    /**
     * Copies the fields one to one, widening number and applyCount from Int to Long and storing
     * trending as trendingStage.
     */
    fun toSeriesWallpaper(): SeriesEntity {
        return SeriesEntity(
            number = number.toLong(),
            author = author,
            thumbnail = thumbnail,
            url = url,
            series = series,
            id = id,
            created = created,
            variantId = variantId,
            main = main,
            applyCount = applyCount.toLong(),
            trendingStage=trending,
            tags=tags,
            authorSocial=authorSocial

        )
    }
}
