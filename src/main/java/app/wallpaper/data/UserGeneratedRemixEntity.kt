/*
 * Immutable remix record; thumbnailUrl, serieswallpaper_id and foryouwallpaper_id may be null,
 * every other field is required.
 */
package app.wallpaper.data

data class UserGeneratedRemixEntity(
  val remixId: String,
  val imageUrl: String,
  val thumbnailUrl: String?,
  val isUpscaled: Boolean,
  val originalWallpaperId: String,
  val originalWallpaperType: String,
  val styleUsed: String,
  val generatedAt: String,
  val serieswallpaper_id: String?,
  val foryouwallpaper_id: String?
)
