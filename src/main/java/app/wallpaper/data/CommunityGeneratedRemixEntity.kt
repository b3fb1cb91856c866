/*
 * Immutable record of one remix image: its URLs, upscale flag, style, source wallpaper id and
 * type, plus nullable serieswallpaper_id and foryouwallpaper_id.
 */
package app.wallpaper.data

data class CommunityGeneratedRemixEntity(
    val remixId: String,
    val imageUrl: String,
    val thumbnailUrl: String?,
    val isUpscaled: Boolean,
    val originalWallpaperId: String,
    val originalWallpaperType: String,
    val styleUsed: String,
    val generatedAt: String,
    val serieswallpaper_id: String?,
    val foryouwallpaper_id: String?,
)
