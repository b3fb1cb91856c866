/*
 * Upscale request for a generated image, which kotlinx.serialization writes as JSON with
 * snake_case keys.
 */
package network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is required, since none has a default.
 */
@Serializable
data class UpscaleImageBody(
    @SerialName("is_ios")
    val isIos: Boolean,
    @SerialName("user_id")
    val userId: String,
    @SerialName("generation_id")
    val generationId: String,
    @SerialName("wallpaper_url")
    val wallpaperUrl: String
)
