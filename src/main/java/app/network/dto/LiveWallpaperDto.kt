/*
 * Holds one live wallpaper item decoded from JSON by kotlinx.serialization.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Only trending may be absent; isFree also reads keys isfree or is_free.
 */
@Serializable
data class LiveWallpaperDto(
    val id: String,
    val created: String,
    val video: String,
    @SerialName("low_res_video")
    val lowResVideo: String?,
    val thumbnail: String,
    val title: String,
    @JsonNames("isfree", "is_free")
    val isFree: Boolean,
    val trending: String? = null
)
