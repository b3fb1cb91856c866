/*
 * Turns a string into a WallpaperType by exact name. For Series, the display category keeps only
 * the text before the first slash, so "Neon/Vol 2" shows "Neon".
 */
package app.model

/**
 * valueOf throws IllegalArgumentException if no constant has exactly this name.
 */
fun String.toWallpaperType(): WallpaperType = WallpaperType.valueOf(this)

fun String.toDisplayCategory(type: WallpaperType) = buildString {
    when(type) {
        WallpaperType.Series -> {
            val list = this@toDisplayCategory.split("/")
            append(if (list.size > 0) list[0] else "All")
        } else -> append(this@toDisplayCategory) }
}
