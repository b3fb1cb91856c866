package app.wallpaper

import app.model.WallpaperCategory
import app.model.WallpaperDomain
import app.wallpaper.data.SeriesEntity

/**
 * A null main becomes false and a null trendingStage becomes None. A stage that names no
 * WallpaperCategory constant makes valueOf throw.
 */
fun SeriesEntity.toDomain(): WallpaperDomain {
    return WallpaperDomain(
        id = this.id,
        image = this.url,
        number = this.number.toString(),
        author = this.author,
        thumbnail = this.thumbnail,
        category = this.series,
        type = app.model.WallpaperType.Series,
        authorSocial = this.authorSocial,
        variantId = this.variantId,
        applyCount = this.applyCount?.toInt(),
        isMain = this.main ?: false,
        created = this.created,
        categoryOrSeries = WallpaperCategory.valueOf(this.trendingStage ?: "None")
    )
}
