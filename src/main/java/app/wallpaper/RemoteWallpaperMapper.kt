package app.wallpaper

import app.model.WallpaperCategory
import app.model.WallpaperDomain
import app.model.toWallpaperType
import app.wallpaper.data.CommonWallpaper

/**
 * Undoes the "id/type" key, so "42/Series" yields id "42". A null main counts as true and a null
 * premium as false. A trendingStage that names no WallpaperCategory constant makes valueOf throw.
 */
fun CommonWallpaper.toWallpaper(): WallpaperDomain {
    return WallpaperDomain(
        id = this.id.split("/").first(),
        image = this.url,
        number = this.number.toString(),
        author = this.author,
        thumbnail = this.thumbnail,
        category = this.category,
        type = this.type.toWallpaperType(),
        authorSocial = this.authorSocial,
        variantId = this.variantId,
        applyCount = this.applyCount?.toInt(),
        isMain = this.main ?: true,
        created = this.created,
        isPremium = this.premium ?: false,
        categoryOrSeries = WallpaperCategory.valueOf(this.trendingStage ?: "None")
    )
}
