package app.wallpaper

import app.model.WallpaperCategory
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.wallpaper.data.DesktopWallpaper

fun DesktopWallpaper.toDesktopWallpaper(): WallpaperDomain {
    // A null trendingStage maps to None, but a non-null name outside WallpaperCategory throws. A
    // null premium counts as not premium.
    return WallpaperDomain(
        id = id,
        shortId = number.toString(),
        isDownloaded = true,
        title = series,
        type = WallpaperType.Desktop,
        imageUrl = url,
        thumbUrl = thumbnail,
        videoUrl = null,
        isMarked = created,
        author = author,
        applyCount = applyCount?.toInt(),
        isPremium = premium ?: false,
        trendingStage = WallpaperCategory.valueOf(trendingStage?: WallpaperCategory.None.name),
        authorSocial = authorSocial,
    )
}
