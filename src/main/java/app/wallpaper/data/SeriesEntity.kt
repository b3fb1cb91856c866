/*
 * An immutable series value in which only thumbnail, url, series, id and created are required to
 * be non-null.
 */
package app.wallpaper.data

data class SeriesEntity(
    val number: Long?,
    val author: String?,
    val thumbnail: String,
    val url: String,
    val series: String,
    val id: String,
    val created: String,
    val variantId: String?,
    val main: Boolean?,
    val applyCount: Long?,
    val trendingStage: String?,
    val tags: String?,
    val authorSocial: String?
)
