/*
 * Reads and writes the UserGeneratedRemixEntity table, mapping its ten columns to
 * UserGeneratedRemixEntity values or to a caller-supplied mapper. getAll and getById return Query
 * objects that listen on the table name. insert, update and deleteAll run directly and then call
 * notifyQueries with that name, which makes each listening query re-run. getById needs its own
 * inner Query subclass because it carries a remixId that must be bound each time it executes.
 */
package app.wallpaper.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class UserGeneratedRemixQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Passes the entity constructor to the mapper overload, so the lambda's parameter order must
   * match the constructor's.
   */
  public fun getAll(): Query<UserGeneratedRemixEntity> = getAll { remixId, imageUrl, thumbnailUrl,
      isUpscaled, originalWallpaperId, originalWallpaperType, styleUsed, generatedAt,
      seriesWallpaperId, forYouWallpaperId ->
    UserGeneratedRemixEntity(
      remixId,
      imageUrl,
      thumbnailUrl,
      isUpscaled,
      originalWallpaperId,
      originalWallpaperType,
      styleUsed,
      generatedAt,
      seriesWallpaperId,
      forYouWallpaperId
    )
  }

  /**
   * There is no ORDER BY, so rows come in whatever order SQLite yields. The SQL columns
   * serieswallpaper_id and foryouwallpaper_id feed seriesWallpaperId and forYouWallpaperId. Only
   * thumbnailUrl and those two are read without !!, so a null in any other column throws.
   */
  public fun <T : Any> getAll(mapper: (
    remixId: String,
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    originalWallpaperId: String,
    originalWallpaperType: String,
    styleUsed: String,
    generatedAt: String,
    seriesWallpaperId: String?,
    forYouWallpaperId: String?,
  ) -> T): Query<T> = Query(856345749, arrayOf("UserGeneratedRemixEntity"), driver,
      "UserGeneratedRemixEntity.sq",
      "getAll",
      "SELECT UserGeneratedRemixEntity.remixId, UserGeneratedRemixEntity.imageUrl, UserGeneratedRemixEntity.thumbnailUrl, UserGeneratedRemixEntity.isUpscaled, UserGeneratedRemixEntity.originalWallpaperId, UserGeneratedRemixEntity.originalWallpaperType, UserGeneratedRemixEntity.styleUsed, UserGeneratedRemixEntity.generatedAt, UserGeneratedRemixEntity.serieswallpaper_id, UserGeneratedRemixEntity.foryouwallpaper_id FROM UserGeneratedRemixEntity",
      { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2),
        cursor.getBoolean(3)!!,
        cursor.getString(4)!!,
        cursor.getString(5)!!,
        cursor.getString(6)!!,
        cursor.getString(7)!!,
        cursor.getString(8),
        cursor.getString(9)
      )
      })

  /**
   * The row's id is named remixId_ so that it does not shadow the remixId parameter used for the
   * lookup.
   */
  public fun getById(remixId: String): Query<UserGeneratedRemixEntity> =
      getById(remixId) { remixId_, imageUrl, thumbnailUrl, isUpscaled, originalWallpaperId,
      originalWallpaperType, styleUsed, generatedAt, seriesWallpaperId, forYouWallpaperId ->
    UserGeneratedRemixEntity(
      remixId_,
      imageUrl,
      thumbnailUrl,
      isUpscaled,
      originalWallpaperId,
      originalWallpaperType,
      styleUsed,
      generatedAt,
      seriesWallpaperId,
      forYouWallpaperId
    )
  }

  /**
   * Wraps the cursor-reading step in GetByIdQuery, which binds remixId when run. The column reads
   * mirror getAll, so both must change together if the columns change.
   */
  public fun <T : Any> getById(remixId: String, mapper: (
    remixId: String,
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    originalWallpaperId: String,
    originalWallpaperType: String,
    styleUsed: String,
    generatedAt: String,
    seriesWallpaperId: String?,
    forYouWallpaperId: String?,
  ) -> T): Query<T> = GetByIdQuery(remixId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getBoolean(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8),
      cursor.getString(9)
    )
  }

  public fun insert(
    remixId: String,
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    originalWallpaperId: String,
    originalWallpaperType: String,
    styleUsed: String,
    generatedAt: String,
    seriesWallpaperId: String?,
    forYouWallpaperId: String?,
  ) {
    // OR REPLACE overwrites a row that collides on a unique or primary key instead of failing, so
    // a conflicting insert keeps only the newer values.
    driver.execute(921920739,
        "INSERT OR REPLACE INTO UserGeneratedRemixEntity (remixId, imageUrl, thumbnailUrl, isUpscaled, originalWallpaperId, originalWallpaperType, styleUsed, generatedAt, serieswallpaper_id, foryouwallpaper_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        10) {
          // Bind indexes are zero-based and follow the INSERT column list, so index 8 fills
          // serieswallpaper_id and index 9 fills foryouwallpaper_id.
          bindString(0, remixId)
          bindString(1, imageUrl)
          bindString(2, thumbnailUrl)
          bindBoolean(3, isUpscaled)
          bindString(4, originalWallpaperId)
          bindString(5, originalWallpaperType)
          bindString(6, styleUsed)
          bindString(7, generatedAt)
          bindString(8, seriesWallpaperId)
          bindString(9, forYouWallpaperId)
        }
    notifyQueries(921920739) { emit ->
      emit("UserGeneratedRemixEntity")
    }
  }

  /**
   * remixId comes last because it binds the final placeholder, in the WHERE clause, after the nine
   * SET values; callers passing arguments by position must keep that order.
   */
  public fun update(
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    originalWallpaperId: String,
    originalWallpaperType: String,
    styleUsed: String,
    generatedAt: String,
    seriesWallpaperId: String?,
    forYouWallpaperId: String?,
    remixId: String,
  ) {
    driver.execute(1266866931,
        "UPDATE UserGeneratedRemixEntity SET imageUrl = ?, thumbnailUrl = ?, isUpscaled = ?, originalWallpaperId = ?, originalWallpaperType = ?, styleUsed = ?, generatedAt = ?, serieswallpaper_id = ?, foryouwallpaper_id = ? WHERE remixId = ?",
        10) {
          bindString(0, imageUrl)
          bindString(1, thumbnailUrl)
          bindBoolean(2, isUpscaled)
          bindString(3, originalWallpaperId)
          bindString(4, originalWallpaperType)
          bindString(5, styleUsed)
          bindString(6, generatedAt)
          bindString(7, seriesWallpaperId)
          bindString(8, forYouWallpaperId)
          bindString(9, remixId)
        }
    // Notifies even when no row matched remixId, so listeners may re-run after an update that
    // changed nothing.
    notifyQueries(1266866931) { emit ->
      emit("UserGeneratedRemixEntity")
    }
  }

  public fun deleteAll() {
    // Clears all rows and notifies, so observers of getAll and getById re-run and see no rows.
    driver.execute(-1349300852, """DELETE FROM UserGeneratedRemixEntity""", 0)
    notifyQueries(-1349300852) { emit ->
      emit("UserGeneratedRemixEntity")
    }
  }

  // Query for a single remixId, re-run when the table changes.
  public inner class GetByIdQuery<out T : Any>(
    public val remixId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registration uses the table name, not this remixId, so writes to rows with other ids also
     * trigger a re-run.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserGeneratedRemixEntity", listener = listener)
    }

    /**
     * Must use the same table name as addListener, or the listener would stay registered.
     */
    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserGeneratedRemixEntity", listener = listener)
    }

    /**
     * Binds the instance's remixId as the only parameter each time the query runs, so a re-run
     * after a table change looks up the same id.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(776955742,
        "SELECT UserGeneratedRemixEntity.remixId, UserGeneratedRemixEntity.imageUrl, UserGeneratedRemixEntity.thumbnailUrl, UserGeneratedRemixEntity.isUpscaled, UserGeneratedRemixEntity.originalWallpaperId, UserGeneratedRemixEntity.originalWallpaperType, UserGeneratedRemixEntity.styleUsed, UserGeneratedRemixEntity.generatedAt, UserGeneratedRemixEntity.serieswallpaper_id, UserGeneratedRemixEntity.foryouwallpaper_id FROM UserGeneratedRemixEntity WHERE remixId = ?",
        mapper, 1) {
      bindString(0, remixId)
    }

    /**
     * Returns a fixed label naming the source file and query, and does not include the bound
     * remixId.
     */
    override fun toString(): String = "UserGeneratedRemixEntity.sq:getById"
  }
}
