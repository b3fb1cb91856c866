/*
 * Converts a stored community remix row into a CommunityGeneratedRemix WallpaperDomain, using the
 * full image when no thumbnail is stored.
 */
package app.wallpaper

import app.model.WallpaperDomain
import app.model.WallpaperType
import app.wallpaper.data.CommunityGeneratedRemixEntity

fun CommunityGeneratedRemixEntity.toCommunityRemixWallpaper(): WallpaperDomain {
    // Ids under five characters stay whole; "abcdef12" gives "abcde".
    val shortId = remixId.take(5)
    // An unknown originalWallpaperType name makes valueOf throw.
    return WallpaperDomain(
        id = remixId,
        number = shortId,
        main = true,
        thumbnail = thumbnailUrl ?: imageUrl,
        url = imageUrl,
        categoryOrSeries = "CommunityGeneratedRemix",
        type = WallpaperType.CommunityGeneratedRemix,
        relation = null,
        author = null,
        authorSocial =  null,
        isUpscaled = isUpscaled,
        originalWallpaperId = originalWallpaperId,
        originalWallpaperType = WallpaperType.valueOf(originalWallpaperType),
    )
}
