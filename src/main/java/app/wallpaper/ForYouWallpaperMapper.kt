/*
 * Converts stored for-you rows into WallpaperDomain values.
 */
package app.wallpaper

import app.model.TrendingStage
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.wallpaper.data.ForYouWallpaperEntity

/**
 * A null main becomes true, a null applyCount becomes 0 and a null trendingStage becomes
 * TrendingStage.None, while a stored trendingStage string that names no TrendingStage constant
 * makes valueOf throw. For example, applyCount 12L gives 12.
 */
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
    trendingStage = trendingStage?.let { TrendingStage.valueOf(it) } ?: TrendingStage.None
)

/**
 * Lets callers write ForYouWallpaperMapper.toWallpaper(x) for x.toWallpaper().
 */
object ForYouWallpaperMapper {
    fun toWallpaper(entity: ForYouWallpaperEntity): WallpaperDomain = entity.toWallpaper()
}
