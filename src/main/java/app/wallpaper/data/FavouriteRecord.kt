package app.wallpaper.data

/**
 * One UserFavourite row: wallpaper_id, timestamp and type, in that column order.
 */
data class FavouriteRecord(
  val id: String,
  val created: String,
  val type: String,
)
