/*
 * Immutable wallpaper variant holder carrying a series string; thumbnail, url, series, id, created
 * and variantId are required, the rest nullable.
 */
package app.wallpaper.data

data class GetAllSeriesNonMainVariant(
  val number: Long?,
  val author: String?,
  val thumbnail: String,
  val url: String,
  val series: String,
  val id: String,
  val created: String,
  val variantId: String,
  val main: Boolean?,
  val applyCount: Long?,
  val trendingStage: String?,
  val tags: String?,
  val authorSocial: String?
)
