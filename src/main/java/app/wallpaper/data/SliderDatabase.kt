/*
 * Declares the database entry point: one queries object per table group, plus the transaction
 * calls inherited from Transacter. The companion object builds instances and exposes the schema.
 * Both are done by passing the interface's class to the schema and newDatabase helpers imported
 * from app.wallpaper.database.
 */
package app.wallpaper.data

import app.wallpaper.database.newDatabase
import app.wallpaper.database.schema
import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

public interface SliderDatabase : Transacter {
  public val sliderEntityQueries: SliderEntityQueries

  public val communityGeneratedRemixEntityQueries: CommunityGeneratedRemixEntityQueries

  public val userGeneratedRemixQueries: UserGeneratedRemixQueries

  public val userFavouriteQueries: UserFavouriteQueries

  public val liveWallpaperQueries: LiveWallpaperQueries

  public val userGenerationQueries: UserGenerationQueries

  public val forYouWallpaperQueries: ForYouWallpaperQueries

  public val communityGenerationQueries: CommunityGenerationQueries

  public val desktopWallpaperQueries: DesktopWallpaperQueries

  public val seriesProductQueries: SeriesProductQueries

  public val commonWallpaperQueries: CommonWallpaperQueries

  public val seriesQueries: SeriesQueries

  public companion object {
    /**
     * Computed again on every read, since it has a getter and no backing field.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = SliderDatabase::class.schema()

    /**
     * Operator invoke lets callers write SliderDatabase(driver) as if calling a constructor.
     */
    public operator fun invoke(driver: SqlDriver): SliderDatabase =
        SliderDatabase::class.newDatabase(driver)
  }
}
