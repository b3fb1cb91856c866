package app.wallpaper

import app.model.TrendingStage
import app.model.WallpaperDomain
import app.model.toWallpaperType
import app.wallpaper.data.CommonWallpaper

/**
 * Undoes the "id/type" key, so "42/Series" yields id "42". A null main counts as true and a null
 * premium as false. A trendingStage that names no TrendingStage constant makes valueOf throw.
 */
fun CommonWallpaper.toWallpaper(): WallpaperDomain {
    return WallpaperDomain(
        id = this.id.split("/").first(),
        url = this.url,
        number = this.number.toString(),
        author = this.author,
        thumbnail = this.thumbnail,
        categoryOrSeries = this.category,
        relation = null,
        type = this.type.toWallpaperType(),
        authorSocial = this.authorSocial,
        variantId = this.variantId,
        applyCount = this.applyCount?.toInt(),
        main = this.main ?: true,
        createdAt = this.created,
        premium = this.premium ?: false,
        tags = this.tags?.split(",").orEmpty(),
        trendingStage = TrendingStage.valueOf(this.trendingStage ?: "None")
    )
}

/**
 * Lets callers write RemoteWallpaperMapper.toWallpaper(x) for x.toWallpaper().
 */
object RemoteWallpaperMapper {
    fun toWallpaper(wallpaper: CommonWallpaper): WallpaperDomain = wallpaper.toWallpaper()
}
