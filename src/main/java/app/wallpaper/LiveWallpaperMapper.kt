package app.wallpaper

import app.model.TrendingStage
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.wallpaper.data.LiveWallpaperEntity

fun LiveWallpaperEntity.toLiveWallpaper(): WallpaperDomain {
    // premium is true only when isFree is exactly false, so a null isFree is not premium. An unknown
    // trendingStage name throws.
    return WallpaperDomain(
        id = id,
        number = title,
        main = true,
        categoryOrSeries = "live_wallpaper",
        type =WallpaperType.LiveWallpaper,
        url = video,
        thumbnail = thumbnail,
        relation = null,
        ogImageOrLowResVideo = lowResVideo,
        createdAt = created,
        author = null,
        authorSocial = null,
        premium = isFree == false,
        isAvailableForFree = isFree,
        trendingStage = TrendingStage.valueOf(trendingStage?: TrendingStage.None.name)
    )
}

/**
 * Lets callers write LiveWallpaperMapper.toLiveWallpaper(x) for x.toLiveWallpaper().
 */
object LiveWallpaperMapper {
    fun toLiveWallpaper(entity: LiveWallpaperEntity): WallpaperDomain = entity.toLiveWallpaper()
}
