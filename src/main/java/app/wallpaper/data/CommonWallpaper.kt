/*
 * Holds one wallpaper record as a plain value; id, category, created, url, thumbnail and type are
 * required, and every other field may be null.
 */
package app.wallpaper.data

data class CommonWallpaper(
    val id: String,
    val number: Long?,
    val applyCount: Long?,
    val category: String,
    val created: String,
    val url: String,
    val main: Boolean?,
    val tags: String?,
    val thumbnail: String,
    val trendingStage: String?,
    val type: String,
    val variantId: String?,
    val author: String?,
    val premium: Boolean?,
    val authorSocial: String?,
    )
