/*
 * Immutable live wallpaper record; id, video, thumbnail and title are required, other fields
 * nullable.
 */
package app.wallpaper.data

data class LiveWallpaperEntity(
  val id: String,
  val created: String?,
  val video: String,
  val lowResVideo: String?,
  val thumbnail: String,
  val title: String,
  val isFree: Boolean?,
  val trendingStage: String?
)
