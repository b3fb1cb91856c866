/*
 * Holds one wallpaper entry from a search response for kotlinx.serialization to decode. Properties
 * with no default must be present in the input, while the nullable ones default to null when their
 * keys are absent.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level serial name identifies the type itself and does not rename any fields.
 * Properties without their own SerialName use their Kotlin names as keys.
 */
@Serializable
@SerialName("welridex.ai.shared.datasource.network.SearchWallpaperDto")
public data class SearchWallpaperDto(
    @SerialName("id")
    val id: String,
    val category: String,
    val image: String,
    @SerialName("author")
    val author: String? = null,
    val thumbnail: String,
    @SerialName("apply_count")
    val applyCount: Int,
    @SerialName("variant_id")
    val variantId: String? = null,
    val created: String,
    val main: Boolean,
    @SerialName("tags")
    val tags: String? = null,
    val trending: String,
    val type: String,
    val number: String,
    @SerialName("premium")
    val premium: Boolean? = null,
    @SerialName("author_social")
    val authorSocial: String? = null,
)
