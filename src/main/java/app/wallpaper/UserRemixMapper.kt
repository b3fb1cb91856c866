/*
 * Maps a stored user remix row to a UserGeneratedRemix WallpaperDomain with no author or social
 * link; the thumbnail falls back to imageUrl when null.
 */
package app.wallpaper

import app.model.WallpaperDomain
import app.model.WallpaperType
import app.wallpaper.data.UserGeneratedRemixEntity

fun UserGeneratedRemixEntity.toUserRemixWallpaper(): WallpaperDomain {
    // The display number is the first five id characters, or the whole id if it is shorter.
    val shortId = remixId.take(5)
    // originalWallpaperType must name a WallpaperType constant or valueOf throws.
    return WallpaperDomain(
        id = remixId,
        number = shortId,
        main = true,
        thumbnail = thumbnailUrl ?: imageUrl,
        url = imageUrl,
        categoryOrSeries = "UserGeneratedRemix",
        type = WallpaperType.UserGeneratedRemix,
        relation = null,
        author = null,
        authorSocial =  null,
        isUpscaled = isUpscaled,
        originalWallpaperId = originalWallpaperId,
        originalWallpaperType = WallpaperType.valueOf(originalWallpaperType),
    )
}

/**
 * Lets callers write UserRemixMapper.toUserRemixWallpaper(x) for x.toUserRemixWallpaper().
 */
object UserRemixMapper {
    fun toUserRemixWallpaper(entity: UserGeneratedRemixEntity): WallpaperDomain = entity.toUserRemixWallpaper()
}
