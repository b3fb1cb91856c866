package app.wallpaper

import app.model.WallpaperDomain
import app.model.WallpaperType
import app.wallpaper.data.UserGeneratedRemixEntity

/**
 * Throws IllegalArgumentException if originalWallpaperType is not the exact name of a
 * WallpaperType constant.
 */
fun UserGeneratedRemixEntity.toUserRemixWallpaper(): WallpaperDomain {
    // take(5) returns the whole id when it has fewer than five characters.
    val shortId = remixId.take(5)
    return WallpaperDomain(
        id = remixId,
        shortId = shortId,
        isDownloaded = true,
        thumbUrl = thumbnailUrl ?: imageUrl,
        imageUrl = imageUrl,
        title = "UserGeneratedRemix",
        type = WallpaperType.UserGeneratedRemix,
        videoUrl = null,
        author = null,
        authorSocial =  null,
        tag = null,
        isUpscaled = upscaled,
        originalWallpaperId = originalWallpaperId,
        originalWallpaperType = WallpaperType.valueOf(originalWallpaperType),
    )
}
