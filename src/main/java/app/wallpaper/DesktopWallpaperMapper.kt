package app.wallpaper

import app.model.TrendingStage
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.wallpaper.data.DesktopWallpaper

fun DesktopWallpaper.toDesktopWallpaper(): WallpaperDomain {
    // A null trendingStage maps to None, but a non-null name outside TrendingStage throws. A
    // null premium counts as not premium.
    return WallpaperDomain(
        id = id,
        number = number.toString(),
        main = true,
        categoryOrSeries = series,
        type = WallpaperType.Desktop,
        url = url,
        thumbnail = thumbnail,
        relation = null,
        createdAt = created,
        author = author,
        applyCount = applyCount?.toInt(),
        premium = premium ?: false,
        trendingStage = TrendingStage.valueOf(trendingStage?: TrendingStage.None.name),
        authorSocial = authorSocial,
    )
}

/**
 * Lets callers write DesktopWallpaperMapper.toDesktopWallpaper(x) for x.toDesktopWallpaper().
 */
object DesktopWallpaperMapper {
    fun toDesktopWallpaper(wallpaper: DesktopWallpaper): WallpaperDomain = wallpaper.toDesktopWallpaper()
}
