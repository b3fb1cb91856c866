/*
 * Holds the current live wallpaper video's name, path and uri; Source separates INTERNAL from
 * EXTERNAL videos.
 */
package wallpaper

/** The live wallpaper card the app keeps as current: a video by name, where it lies, and whether it ships with the app. */
data class WallpaperCard(
    val name: String,
    val path: String,
    val uri: String,
    val source: Source,
) {
    enum class Source {
        INTERNAL,
        EXTERNAL
    }
}
