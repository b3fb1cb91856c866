package app.wallpaper

import app.model.WallpaperCategory
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.wallpaper.data.ForYouWallpaperEntity

fun ForYouWallpaperEntity.toWallpaper(): WallpaperDomain = WallpaperDomain(
    id = id,
    number = number.toString(),
    main = main ?: true,
    url = url,
    thumbnail = thumbnail,
    categoryOrSeries = category,
    relation = relatedSeries,
    type = WallpaperType.ForYou,
    author = author,
    authorSocial = authorSocial,
    variantId = variantId,
    applyCount = applyCount?.toInt() ?: 0,
    createdAt = created,
    trendingStage = trendingStage?.let { WallpaperCategory.valueOf(it) } ?: WallpaperCategory.None
)

/**
 * Lets callers write LocalMappers.toWallpaper(x) for x.toWallpaper().
 */
object LocalMappers {
    fun toWallpaper(entity: ForYouWallpaperEntity): WallpaperDomain = entity.toWallpaper()
}
