/*
 * Builds the SliderDatabase on a single SqlDriver and holds the SQL that creates or upgrades its
 * tables to schema version 8. The implementation class hands the same driver to its transaction
 * base and to every query group, so all of them act on one connection. The nested Schema object
 * has two entry points. create builds the current layout in one pass for a new database. migrate
 * upgrades an existing one by calling migrateVersion over ranges of versions, with caller-supplied
 * callbacks run between those ranges.
 */
package app.wallpaper.database

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.wallpaper.data.CommonWallpaperQueries
import app.wallpaper.data.CommunityGeneratedRemixEntityQueries
import app.wallpaper.data.CommunityGenerationQueries
import app.wallpaper.data.DesktopWallpaperQueries
import app.wallpaper.data.ForYouWallpaperQueries
import app.wallpaper.data.LiveWallpaperQueries
import app.wallpaper.data.SeriesProductQueries
import app.wallpaper.data.SeriesQueries
import app.wallpaper.data.SliderDatabase
import app.wallpaper.data.SliderEntityQueries
import app.wallpaper.data.UserFavouriteQueries
import app.wallpaper.data.UserGeneratedRemixQueries
import app.wallpaper.data.UserGenerationQueries

/**
 * Passing the driver to TransacterImpl as well as to each query group lets transactions opened on
 * this object include statements issued through any of the query properties.
 */
internal class WallpaperDatabaseImpl(
  driver: SqlDriver
) : TransacterImpl(driver),
    SliderDatabase {
  /**
   * Every query group is built once, when the database object is constructed, and shares the
   * constructor's driver; no group opens its own connection.
   */
  override val sliderEntityQueries: SliderEntityQueries = SliderEntityQueries(driver)

  override val communityGeneratedRemixEntityQueries: CommunityGeneratedRemixEntityQueries =
      CommunityGeneratedRemixEntityQueries(driver)

  override val userGeneratedRemixQueries: UserGeneratedRemixQueries = UserGeneratedRemixQueries(driver)

  override val userFavouriteQueries: UserFavouriteQueries = UserFavouriteQueries(driver)

  override val liveWallpaperQueries: LiveWallpaperQueries = LiveWallpaperQueries(driver)

  override val userGenerationQueries: UserGenerationQueries = UserGenerationQueries(driver)

  override val forYouWallpaperQueries: ForYouWallpaperQueries = ForYouWallpaperQueries(driver)

  override val communityGenerationQueries: CommunityGenerationQueries = CommunityGenerationQueries(driver)

  override val desktopWallpaperQueries: DesktopWallpaperQueries = DesktopWallpaperQueries(driver)

  override val seriesProductQueries: SeriesProductQueries = SeriesProductQueries(driver)

  override val commonWallpaperQueries: CommonWallpaperQueries = CommonWallpaperQueries(driver)

  override val seriesQueries: SeriesQueries = SeriesQueries(driver)

  /**
   * Schema is what the schema() extension returns, so a driver set up from it will call create for
   * a new database and migrate for an older one.
   */
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // Must equal the highest step in migrateVersion plus one: the last step there upgrades 7 to 8.
    // Adding a migration step means raising this value and updating create to match.
    override val version: Long
      get() = 8

    // Runs 12 CREATE TABLE statements and then six indexes on CommonWallpaper. Some statements
    // lack IF NOT EXISTS, so this is meant for an empty database: in SQLite, a plain CREATE TABLE
    // on an existing table raises an error.
    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      driver.execute(null, """
          |CREATE TABLE CommonWallpaper (
          |    id TEXT PRIMARY KEY,
          |    number INTEGER,
          |    applyCount INTEGER DEFAULT 0,
          |    category TEXT NOT NULL,
          |    created TEXT NOT NULL,
          |    url TEXT NOT NULL,
          |    main INTEGER DEFAULT 1,
          |    tags TEXT,
          |    thumbnail TEXT NOT NULL,
          |    trendingStage TEXT,
          |    type TEXT NOT NULL,
          |    variantId TEXT,
          |    author TEXT,
          |    premium INTEGER DEFAULT 0,
          |    authorSocial TEXT
          |)
          """.trimMargin(), 0)
      // The foreign keys name SeriesEntity and ForYouWallpaperEntity, which are only created
      // further down; SQLite accepts that because it resolves references when rows change, not at
      // CREATE time. The cascades remove a remix when the series or for-you row it points to is
      // deleted.
      driver.execute(null, """
          |CREATE TABLE CommunityGeneratedRemixEntity (
          |    remixId TEXT PRIMARY KEY,
          |    imageUrl TEXT NOT NULL,
          |    thumbnailUrl TEXT,
          |    isUpscaled INTEGER NOT NULL,
          |    originalWallpaperId TEXT NOT NULL,
          |    originalWallpaperType TEXT NOT NULL,
          |    styleUsed TEXT NOT NULL,
          |    generatedAt TEXT NOT NULL,
          |    serieswallpaper_id TEXT,
          |    foryouwallpaper_id TEXT,
          |    FOREIGN KEY (serieswallpaper_id) REFERENCES SeriesEntity (id) ON DELETE CASCADE,
          |    FOREIGN KEY (foryouwallpaper_id) REFERENCES ForYouWallpaperEntity (id) ON DELETE CASCADE
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS CommunityGenerationEntity (
          |    id TEXT PRIMARY KEY,
          |    imageUrl TEXT NOT NULL,
          |    thumbnailUrl TEXT,
          |    isUpscaled INTEGER NOT NULL,
          |    model TEXT NOT NULL,
          |    generatedAt TEXT NOT NULL,
          |    prompt TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS DesktopWallpaper (
          |    number INTEGER,
          |    author TEXT,
          |    thumbnail TEXT NOT NULL,
          |    url TEXT NOT NULL,
          |    series TEXT NOT NULL,
          |    id TEXT PRIMARY KEY,
          |    created TEXT NOT NULL,
          |    premium INTEGER DEFAULT 0,
          |    applyCount INTEGER DEFAULT 0,
          |    trendingStage TEXT,
          |    tags TEXT,
          |    authorSocial TEXT
          |)
          """.trimMargin(), 0)
      // The composite key allows the same wallpaper_id once for each type; inserting the same id
      // and type pair a second time violates the key.
      driver.execute(null, """
          |CREATE TABLE UserFavourite (
          |    wallpaper_id TEXT NOT NULL,
          |    timestamp TEXT NOT NULL,
          |    type TEXT NOT NULL,
          |    PRIMARY KEY (wallpaper_id, type)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS ForYouWallpaperEntity (
          |    number INTEGER,
          |    author TEXT,
          |    thumbnail TEXT NOT NULL,
          |    url TEXT NOT NULL,
          |    category TEXT NOT NULL,
          |    id TEXT PRIMARY KEY,
          |    created TEXT NOT NULL,
          |    relatedSeries TEXT,
          |    variantId TEXT,
          |    main INTEGER DEFAULT 1,
          |    applyCount INTEGER DEFAULT 0,
          |    trendingStage TEXT,
          |    tags TEXT,
          |    authorSocial TEXT
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS LiveWallpaperEntity (
          |    id TEXT PRIMARY KEY,
          |    created TEXT,
          |    video TEXT NOT NULL ,
          |    lowResVideo TEXT,
          |    thumbnail TEXT NOT NULL,
          |    title TEXT NOT NULL,
          |    isFree INTEGER,
          |    trendingStage TEXT
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS SeriesEntity (
          |    number INTEGER,
          |    author TEXT,
          |    thumbnail TEXT NOT NULL,
          |    url TEXT NOT NULL,
          |    series TEXT NOT NULL,
          |    id TEXT PRIMARY KEY,
          |    created TEXT NOT NULL,
          |    variantId TEXT,
          |    main INTEGER DEFAULT 1,
          |    applyCount INTEGER DEFAULT 0,
          |    trendingStage TEXT,
          |    tags TEXT,
          |    authorSocial TEXT
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS SeriesProduct (
          |    id TEXT PRIMARY KEY,
          |    name TEXT NOT NULL,
          |    description TEXT NOT NULL,
          |    imageUrl TEXT NOT NULL,
          |    productId TEXT NOT NULL,
          |    highlight INTEGER DEFAULT 0,
          |    created TEXT,
          |    totalWallpapers INTEGER DEFAULT 0,
          |    new INTEGER DEFAULT 0 NOT NULL
          |)
          """.trimMargin(), 0)
      // Slider rows keep their own copy of the wallpaper id, type and url, and optionally
      // reference a for-you or series row; these references have no ON DELETE clause.
      driver.execute(null, """
          |CREATE TABLE SliderEntity (
          |    id TEXT PRIMARY KEY,
          |    position INTEGER NOT NULL,
          |    title TEXT NOT NULL,
          |    description TEXT NOT NULL,
          |    foryou_wallpaper_id TEXT,
          |    series_wallpaper_id TEXT,
          |    image TEXT NOT NULL,
          |    wallpaper_type TEXT NOT NULL,
          |    wallpaper_id TEXT NOT NULL,
          |    wallpaper_categoryOrSeries TEXT NOT NULL,
          |    data TEXT,
          |    type TEXT,
          |    wallpaper_url TEXT NOT NULL DEFAULT '',
          |    FOREIGN KEY (foryou_wallpaper_id) REFERENCES ForYouWallpaperEntity(id),
          |    FOREIGN KEY (series_wallpaper_id) REFERENCES SeriesEntity(id)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE UserGeneratedRemixEntity (
          |    remixId TEXT PRIMARY KEY,
          |    imageUrl TEXT NOT NULL ,
          |    thumbnailUrl TEXT,
          |    isUpscaled INTEGER NOT NULL ,
          |    originalWallpaperId TEXT NOT NULL ,
          |    originalWallpaperType TEXT NOT NULL ,
          |    styleUsed TEXT NOT NULL ,
          |    generatedAt TEXT NOT NULL,
          |    serieswallpaper_id TEXT,
          |    foryouwallpaper_id TEXT,
          |    FOREIGN KEY (serieswallpaper_id) REFERENCES SeriesEntity (id) ON DELETE CASCADE,
          |    FOREIGN KEY (foryouwallpaper_id) REFERENCES ForYouWallpaperEntity (id) ON DELETE CASCADE
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE UserGenerationEntity (
          |    id TEXT PRIMARY KEY,
          |    imageUrl TEXT NOT NULL,
          |    thumbnailUrl TEXT,
          |    isUpscaled INTEGER NOT NULL,
          |    model TEXT NOT NULL,
          |    generatedAt TEXT NOT NULL,
          |    prompt TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // These index statements repeat those in the version 3 to 4 migration step and use IF NOT
      // EXISTS, so running them again on a database that has them does nothing.
      driver.execute(null, "CREATE INDEX IF NOT EXISTS index_CommonWallpaper_number ON CommonWallpaper (number)",
          0)
      driver.execute(null, "CREATE INDEX IF NOT EXISTS index_CommonWallpaper_category ON CommonWallpaper (category)",
          0)
      driver.execute(null, "CREATE INDEX IF NOT EXISTS index_CommonWallpaper_tags ON CommonWallpaper (tags)",
          0)
      driver.execute(null, "CREATE INDEX IF NOT EXISTS index_CommonWallpaper_author ON CommonWallpaper (author)",
          0)
      driver.execute(null, "CREATE INDEX IF NOT EXISTS index_CommonWallpaper_created ON CommonWallpaper (created)",
          0)
      driver.execute(null, "CREATE INDEX IF NOT EXISTS index_CommonWallpaper_type ON CommonWallpaper (type)",
          0)
      return QueryResult.Unit
    }

    // Splits the upgrade at each callback's version. Example: oldVersion 3, newVersion 8, one
    // callback at 5: migrateVersion(3, 6) runs the steps for 3, 4 and 5, then the callback runs,
    // then migrateVersion(6, 8) runs the steps for 6 and 7. With no callbacks the loop does
    // nothing and the final call runs migrateVersion(3, 8).
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion
    ): QueryResult.Value<Unit> {
      // Run the schema steps up to each callback's version, then the callback itself
      var lastVersion = oldVersion
      // Callbacks with afterVersion below oldVersion, or at or above newVersion, are dropped
      // without running. Two callbacks at the same version both run: the second calls
      // migrateVersion(v + 1, v + 1), which matches no step.
      callbacks.filter { it.afterVersion in oldVersion until newVersion }
        .sortedBy { it.afterVersion }
        .forEach { callback ->
          migrateVersion(driver, lastVersion, callback.afterVersion + 1)
          // The callback sees the schema exactly as it is at afterVersion + 1, before any later
          // step has been applied.
          callback.block(driver)
          lastVersion = callback.afterVersion + 1
        }
      // Skipped when the last callback was at newVersion - 1, because by then every step has
      // already run.
      if (lastVersion < newVersion) migrateVersion(driver, lastVersion, newVersion)
      return QueryResult.Unit
    }

    // Each block is the step from version k to k + 1 and runs when oldVersion <= k < newVersion,
    // so any range [old, new) applies its steps in ascending order. Calling it with equal versions
    // runs nothing.
    fun migrateVersion(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long
    ): QueryResult.Value<Unit> {
      // Version 1 to 2 adds two nullable columns to SliderEntity; existing rows get NULL in both.
      if (oldVersion <= 1L && newVersion > 1L) {
        driver.execute(null, """ALTER TABLE SliderEntity ADD COLUMN data TEXT""", 0)

        driver.execute(null, """ALTER TABLE SliderEntity ADD COLUMN type TEXT""", 0)

      }
      // Version 2 to 3 creates CommonWallpaper without premium or authorSocial. Steps 5 and 7
      // append those two at the end, which gives the same column order as the table in create.
      if (oldVersion <= 2L && newVersion > 2L) {
        driver.execute(null, """
            |CREATE TABLE CommonWallpaper (
            |    id TEXT PRIMARY KEY,
            |    number INTEGER,
            |    applyCount INTEGER DEFAULT 0,
            |    category TEXT NOT NULL,
            |    created TEXT NOT NULL,
            |    url TEXT NOT NULL,
            |    main INTEGER DEFAULT 1,
            |    tags TEXT,
            |    thumbnail TEXT NOT NULL,
            |    trendingStage TEXT,
            |    type TEXT NOT NULL,
            |    variantId TEXT,
            |    author TEXT
            |)
            """.trimMargin(), 0)

      }
      // Version 3 to 4 creates DesktopWallpaper without authorSocial, which step 6 adds, and adds
      // the CommonWallpaper indexes that create also builds.
      if (oldVersion <= 3L && newVersion > 3L) {
        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS DesktopWallpaper (
            |    number INTEGER,
            |    author TEXT,
            |    thumbnail TEXT NOT NULL,
            |    url TEXT NOT NULL,
            |    series TEXT NOT NULL,
            |    id TEXT PRIMARY KEY,
            |    created TEXT NOT NULL,
            |    premium INTEGER DEFAULT 0,
            |    applyCount INTEGER DEFAULT 0,
            |    trendingStage TEXT,
            |    tags TEXT
            |)
            """.trimMargin(), 0)

        driver.execute(null, "CREATE INDEX IF NOT EXISTS index_CommonWallpaper_number ON CommonWallpaper (number)",
            0)

        driver.execute(null, "CREATE INDEX IF NOT EXISTS index_CommonWallpaper_category ON CommonWallpaper (category)",
            0)

        driver.execute(null, "CREATE INDEX IF NOT EXISTS index_CommonWallpaper_tags ON CommonWallpaper (tags)",
            0)

        driver.execute(null, "CREATE INDEX IF NOT EXISTS index_CommonWallpaper_author ON CommonWallpaper (author)",
            0)

        driver.execute(null, "CREATE INDEX IF NOT EXISTS index_CommonWallpaper_created ON CommonWallpaper (created)",
            0)

        driver.execute(null, "CREATE INDEX IF NOT EXISTS index_CommonWallpaper_type ON CommonWallpaper (type)",
            0)

      }
      if (oldVersion <= 4L && newVersion > 4L) {
        // SQLite only allows ADD COLUMN with NOT NULL when a non-null default is given, which is
        // then used to fill the column in existing slider rows.
        driver.execute(null, """ALTER TABLE SliderEntity ADD COLUMN wallpaper_url TEXT NOT NULL DEFAULT ''""",
            0)

      }
      if (oldVersion <= 5L && newVersion > 5L) {
        // Version 5 to 6; existing rows get the column default of 0, the same as in create.
        driver.execute(null, """ALTER TABLE CommonWallpaper ADD COLUMN premium INTEGER DEFAULT 0""",
            0)

      }
      if (oldVersion <= 6L && newVersion > 6L) {
        // Version 6 to 7 adds the same nullable column to three wallpaper tables. Each ALTER is a
        // separate statement, so a failure partway leaves the earlier columns in place.
        driver.execute(null, """ALTER TABLE DesktopWallpaper ADD COLUMN authorSocial TEXT""", 0)

        driver.execute(null, """ALTER TABLE SeriesEntity ADD COLUMN authorSocial TEXT""", 0)

        driver.execute(null, """ALTER TABLE ForYouWallpaperEntity ADD COLUMN authorSocial TEXT""",
            0)

      }
      if (oldVersion <= 7L && newVersion > 7L) {
        // Version 7 to 8, the last step, which brings the database to the value returned by
        // version.
        driver.execute(null, """ALTER TABLE CommonWallpaper ADD COLUMN authorSocial TEXT""", 0)

      }
      return QueryResult.Unit
    }
  }
}
