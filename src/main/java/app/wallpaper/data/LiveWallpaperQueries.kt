/*
 * Runs the SQL for the LiveWallpaperEntity table through a SQLDelight driver: one statement
 * deletes every row, one inserts or replaces a row, and three read queries return all rows, the
 * newest 15, or one row by id. Each write runs directly on the driver and then calls notifyQueries
 * with the table name, so every live Query listening on that table is told to re-run. Each read
 * has two forms. The mapped form hands the eight columns to a caller lambda, and the plain form
 * passes a lambda that builds LiveWallpaperEntity. The SQL of a read runs only when the returned
 * Query is executed or observed.
 */
package app.wallpaper.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class LiveWallpaperQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Clears the table unconditionally. An empty table is a no-op for the SQL, but listeners are
   * still notified.
   */
  public fun deleteAll() {
    driver.execute(
      identifier = -1993457469,
      sql =
      """
      |DELETE FROM LiveWallpaperEntity
      """.trimMargin(),
      parameters = 0,
    )
    // Without this call, Query objects from getAll, getAllChunked or getById that are being
    // observed would keep showing rows that no longer exist. The identifier matches the one passed
    // to execute above.
    notifyQueries(-1993457469) { emit ->
      emit("LiveWallpaperEntity")
    }
  }

  /**
   * On a uniqueness conflict, SQLite's INSERT OR REPLACE removes the conflicting row and inserts
   * this one. A repeated call with the same key therefore updates the row instead of failing.
   */
  public fun insertOrReplace(
    id: String,
    created: String?,
    video: String,
    lowResVideo: String?,
    thumbnail: String,
    title: String,
    isFree: Boolean?,
    trendingStage: String?,
  ) {
    driver.execute(-2023527550,
        """
    |INSERT OR REPLACE INTO LiveWallpaperEntity (id, created, video, lowResVideo, thumbnail, title, isFree, trendingStage) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          		// Bind indices are zero-based and follow the order of the eight ? placeholders in
          		// the column list. Moving a column in the SQL requires moving its bind call to
          		// match.
          		bindString(0, id)
		bindString(1, created)
		bindString(2, video)
		bindString(3, lowResVideo)
		bindString(4, thumbnail)
		bindString(5, title)
		// Nullable values bind as SQL NULL, so a null isFree stays null when read back by
		// getBoolean.
		bindBoolean(6, isFree)
		bindString(7, trendingStage)
        }
    notifyQueries(-2023527550) { emit ->
      emit("LiveWallpaperEntity")
    }
  }

  public fun getAll(): Query<LiveWallpaperEntity> = getAllMapped { id, created, video, lowResVideo,
      thumbnail, title, isFree, trendingStage ->
    LiveWallpaperEntity(
      id,
      created,
      video,
      lowResVideo,
      thumbnail,
      title,
      isFree,
      trendingStage
    )
  }

  /**
   * The cursor columns follow the SELECT order. The !! on columns 0, 2, 4 and 5 throws if a stored
   * id, video, thumbnail or title is NULL. Sorting on created is by text, and in SQLite DESC order
   * places rows with a NULL created last.
   */
  public fun <T : Any> getAllMapped(mapper: (
    id: String,
    created: String?,
    video: String,
    lowResVideo: String?,
    thumbnail: String,
    title: String,
    isFree: Boolean?,
    trendingStage: String?,
  ) -> T): Query<T> =
      Query(1860467902, arrayOf("LiveWallpaperEntity"), driver, "LiveWallpaperEntity.sq", "getAll",
      """
  |SELECT LiveWallpaperEntity.id, LiveWallpaperEntity.created, LiveWallpaperEntity.video, LiveWallpaperEntity.lowResVideo, LiveWallpaperEntity.thumbnail, LiveWallpaperEntity.title, LiveWallpaperEntity.isFree, LiveWallpaperEntity.trendingStage FROM LiveWallpaperEntity ORDER BY created DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getBoolean(6),
      cursor.getString(7)
    )
  }

  public fun getAllChunked(): Query<LiveWallpaperEntity> = getAllChunkedMapped { id, created, video,
      lowResVideo, thumbnail, title, isFree, trendingStage ->
    LiveWallpaperEntity(
      id,
      created,
      video,
      lowResVideo,
      thumbnail,
      title,
      isFree,
      trendingStage
    )
  }

  /**
   * This runs the same select as getAllMapped but stops after 15 rows. For example, with 40 rows
   * stored, only the 15 that sort highest by created are returned.
   */
  public fun <T : Any> getAllChunkedMapped(mapper: (
    id: String,
    created: String?,
    video: String,
    lowResVideo: String?,
    thumbnail: String,
    title: String,
    isFree: Boolean?,
    trendingStage: String?,
  ) -> T): Query<T> =
      Query(-154310493, arrayOf("LiveWallpaperEntity"), driver, "LiveWallpaperEntity.sq", "getAllChuncked",
      """
  |SELECT LiveWallpaperEntity.id, LiveWallpaperEntity.created, LiveWallpaperEntity.video, LiveWallpaperEntity.lowResVideo, LiveWallpaperEntity.thumbnail, LiveWallpaperEntity.title, LiveWallpaperEntity.isFree, LiveWallpaperEntity.trendingStage FROM LiveWallpaperEntity ORDER BY created DESC LIMIT 15
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getBoolean(6),
      cursor.getString(7)
    )
  }

  /**
   * The lambda names its first value id_ so that it does not shadow the id parameter being
   * queried.
   */
  public fun getById(id: String): Query<LiveWallpaperEntity> = getByIdMapped(id) {
      id_, created, video, lowResVideo, thumbnail, title, isFree, trendingStage ->
    LiveWallpaperEntity(
      id_,
      created,
      video,
      lowResVideo,
      thumbnail,
      title,
      isFree,
      trendingStage
    )
  }

  public fun <T : Any> getByIdMapped(id: String, mapper: (
    id_: String,
    created: String?,
    video: String,
    lowResVideo: String?,
    thumbnail: String,
    title: String,
    isFree: Boolean?,
    trendingStage: String?,
  ) -> T): Query<T> =
      GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getBoolean(6),
      cursor.getString(7)
    )
  }

  /**
   * This is a Query subclass so it can carry the id argument. It listens on the whole
   * LiveWallpaperEntity table, so a write to any row makes it re-run, not only a write to this id.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("LiveWallpaperEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("LiveWallpaperEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
        identifier = 1839971413,
        sql =
        """
    |SELECT LiveWallpaperEntity.id, LiveWallpaperEntity.created, LiveWallpaperEntity.video, LiveWallpaperEntity.lowResVideo, LiveWallpaperEntity.thumbnail, LiveWallpaperEntity.title, LiveWallpaperEntity.isFree, LiveWallpaperEntity.trendingStage FROM LiveWallpaperEntity WHERE id = ?
        """.trimMargin(),
        mapper = mapper,
        parameters = 1
      ) {
        // The id is bound again on every execution, so each re-run after a notification queries
        // the same id.
        bindString(0, id)
      }

    override fun toString(): String = "LiveWallpaperEntity.sq:getById"
  }
}
