/*
 * Immutable holder of a wallpaper variant; thumbnail, url, category, id, created and variantId are
 * required, all other fields nullable.
 */
package app.wallpaper.data

data class GetAllForYouNonMainVariant(
  val number: Long?,
  val author: String?,
  val thumbnail: String,
  val url: String,
  val category: String,
  val id: String,
  val created: String,
  val relatedSeries: String?,
  val variantId: String,
  val main: Boolean?,
  val applyCount: Long?,
  val trendingStage: String?,
  val tags: String?,
  val authorSocial: String?
)
