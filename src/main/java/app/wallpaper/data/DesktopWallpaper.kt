/*
 * Immutable record with value equality, in which only thumbnail, url, series, id and created are
 * non-null.
 */
package app.wallpaper.data

data class DesktopWallpaper(
  val number: Long?,
  val author: String?,
  val thumbnail: String,
  val url: String,
  val series: String,
  val id: String,
  val created: String,
  val premium: Boolean?,
  val applyCount: Long?,
  val trendingStage: String?,
  val tags: String?,
  val authorSocial: String?,
)
