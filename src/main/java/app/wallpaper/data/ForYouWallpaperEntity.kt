/*
 * Carries one wallpaper record as an immutable value.
 */
package app.wallpaper.data

/**
 * Equality and hashing cover every constructor field; only thumbnail, url, category, id and
 * created can never be null.
 */
data class ForYouWallpaperEntity(

    val number: Long?,
    val author: String?,
    val thumbnail: String,
    val url: String,
    val category: String,

    val id: String,

    val created: String,
    val relatedSeries: String?,
    val variantId: String?,

    val main: Boolean?,
    val applyCount: Long?,
    val trendingStage: String?,
    val tags: String?,
    val authorSocial: String?
)
