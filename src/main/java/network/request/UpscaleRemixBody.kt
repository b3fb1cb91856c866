/*
 * Upscale request for one image of a remix, which kotlinx.serialization writes as JSON with
 * snake_case keys.
 */
package network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * wallpaperIndex goes out as a JSON number, and the other fields as strings.
 */
@Serializable
data class UpscaleRemixBody(
    @SerialName("user_id")
    val userId: String,
    @SerialName("remix_id")
    val remixId: String,
    @SerialName("wallpaper_url")
    val wallpaperUrl: String,
    @SerialName("wallpaper_index")
    val wallpaperIndex: Int
)
