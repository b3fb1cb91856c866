package app.wallpaper

import app.model.WallpaperCategory
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.wallpaper.data.LiveWallpaperEntity

fun LiveWallpaperEntity.toLiveWallpaper(): WallpaperDomain {
    // isPremium is true only when free is exactly false, so a null free is not premium. An unknown
    // trendingStage name throws.
    return WallpaperDomain(
        id = id,
        shortId = title,
        isDownloaded = true,
        title = "live_wallpaper",
        type =WallpaperType.LiveWallpaper,
        imageUrl = video,
        thumbUrl = thumbnail,
        videoUrl = null,
        lowResVideoUrl = lowResVideo,
        tag = null,
        isMarked = created,
        author = null,
        authorSocial = null,
        isPremium = free == false,
        trendingStage = WallpaperCategory.valueOf(trendingStage?: WallpaperCategory.None.name)
    )
}
