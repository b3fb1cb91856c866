package app.model

/**
 * Per-type wallpaper counts kept in UserPreferences, in this constructor order.
 */
data class WallpaperCounts(
    val forYou: Int,
    val series: Int,
    val live: Int,
    val desktop: Int,
)
