/*
 * Holds one decoded wallpaper record and turns it into the local entity used for storage.
 */
package welridex.ai.datasource.network

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import welridex.ai.datasource.local.ForYouWallpaperEntity

/**
 * The variantId default of null lets JSON without that key still decode.
 */
@Serializable
@Keep
data class ForYouWallpaperDto(
    val number: Int,
    val author: String?,
    val thumbnail: String,
    val url: String,
    val category: String,
    val id: String,
    val created: String,
    val relatedSeries: String?,
    val variantId: String?=null,
    val main: Boolean,
) {
    /**
     * Arguments are passed by position, so swapping same-typed String fields in either constructor
     * would compile yet store values in the wrong columns.
     */
    fun toEntity(): ForYouWallpaperEntity {
        return ForYouWallpaperEntity(
            number,
            author, thumbnail, url, category, id, created,relatedSeries,variantId,main
        )
    }
}
