/*
 * Immutable record of a series product. Equality and copy cover all nine fields, three of them
 * nullable.
 */
package app.wallpaper.data

data class SeriesProduct(
    val id: String,
    val name: String,
    val description: String,
    val imageUrl: String,
    val productId: String,
    val highlight: Boolean?,
    val created: String?,
    val totalWallpapers: Long?,
    val `new`: Boolean,
)
