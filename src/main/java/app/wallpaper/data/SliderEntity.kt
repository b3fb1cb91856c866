/*
 * Holds one slider entry: its position, display text and image, and the wallpaper it links to.
 */
package app.wallpaper.data

data class SliderEntity(
    val id: String,
    val position: Long,
    val title: String,
    val description: String,
    val foryou_wallpaper_id: String?,
    val series_wallpaper_id: String?,
    val image: String,
    val wallpaper_type: String,
    val wallpaper_id: String,
    val wallpaper_categoryOrSeries: String,
    val data_: String?,
    val type: String?,
    val wallpaper_url: String
)
