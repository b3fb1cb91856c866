package app.wallpaper

import app.model.WallpaperDomain
import app.model.WallpaperType
import app.wallpaper.data.CommunityGeneratedRemix

/**
 * A stored originalWallpaperType that matches no WallpaperType constant name makes valueOf throw.
 */
fun CommunityGeneratedRemix.toCommunityRemixWallpaper(): WallpaperDomain {
    // take(5) keeps the full id when it is shorter than five characters.
    val shortId = remixId.take(5)
    return WallpaperDomain(
        id = remixId,
        shortId = shortId,
        isDownloaded = true,
        thumbUrl = thumbnailUrl ?: imageUrl,
        imageUrl = imageUrl,
        title = "CommunityGeneratedRemix",
        type = WallpaperType.CommunityGeneratedRemix,
        videoUrl = null,
        author = null,
        authorSocial =  null,
        tag = null,
        isUpscaled = isUpscaled,
        originalWallpaperId = originalWallpaperId,
        originalWallpaperType = WallpaperType.valueOf(originalWallpaperType),
    )
}
