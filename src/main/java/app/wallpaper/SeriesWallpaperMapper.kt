package app.wallpaper

import app.model.TrendingStage
import app.model.WallpaperDomain
import app.wallpaper.data.SeriesEntity

/**
 * A null main becomes false and a null trendingStage becomes None. A stage that names no
 * TrendingStage constant makes valueOf throw.
 */
fun SeriesEntity.toDomain(): WallpaperDomain {
    // The series name fills categoryOrSeries. A null applyCount stays null rather than taking a
    // default, unlike main and trendingStage.
    return WallpaperDomain(
        id = this.id,
        url = this.url,
        number = this.number.toString(),
        author = this.author,
        thumbnail = this.thumbnail,
        categoryOrSeries = this.series,
        relation = null,
        type = app.model.WallpaperType.Series,
        authorSocial = this.authorSocial,
        variantId = this.variantId,
        applyCount = this.applyCount?.toInt(),
        main = this.main ?: false,
        createdAt = this.created,
        trendingStage = TrendingStage.valueOf(this.trendingStage ?: "None")
    )
}

/**
 * Lets callers write SeriesWallpaperMapper.toDomain(x) for x.toDomain().
 */
object SeriesWallpaperMapper {
    fun toDomain(entity: SeriesEntity): WallpaperDomain = entity.toDomain()
}
