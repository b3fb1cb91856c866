/*
 * Wraps a SqlDriver with typed reads and writes on the DesktopWallpaper table. Each read comes in
 * two overloads: a convenience one that builds DesktopWallpaper objects, and a generic one that
 * hands the twelve columns, in SELECT order, to a caller's mapper. Reads with fixed SQL use the
 * library's Query factory. Reads with an argument use private inner Query subclasses that bind it
 * each time they execute. Each write runs on the driver and then calls notifyQueries for
 * "DesktopWallpaper", so live queries listening on that table run again.
 */
package app.wallpaper.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

@Suppress("KotlinRedundantDiagnosticSuppress")
public class DesktopWallpaperQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Passes the DesktopWallpaper constructor as the mapper, so the generic overload below yields
   * full rows, newest first.
   */
  public fun getAll(): Query<DesktopWallpaper> = getAll { number, author, thumbnail, url,
      series, id, created, premium, applyCount, trendingStage, tags, authorSocial ->
    DesktopWallpaper(
      number,
      author,
      thumbnail,
      url,
      series,
      id,
      created,
      premium,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  }

  /**
   * Columns are read by index 0 to 11, matching the SELECT list. The !! on thumbnail, url, series,
   * id and created throws if any of those columns holds NULL. created is text, so ORDER BY
   * compares it as a string, and newest-first holds only when those strings sort in time order.
   */
  public fun <T : Any> getAll(mapper: (
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    series: String,
    id: String,
    created: String,
    premium: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) -> T): Query<T> = Query(993_388_659, arrayOf("DesktopWallpaper"), driver,
      "DesktopWallpaper.sq", "getAll",
      """
      |SELECT DesktopWallpaper.number, DesktopWallpaper.author, DesktopWallpaper.thumbnail, DesktopWallpaper.url, DesktopWallpaper.series, DesktopWallpaper.id, DesktopWallpaper.created, DesktopWallpaper.premium, DesktopWallpaper.applyCount, DesktopWallpaper.trendingStage, DesktopWallpaper.tags, DesktopWallpaper.authorSocial FROM DesktopWallpaper
      |            ORDER BY created DESC
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getBoolean(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11)
    )
  }

  /**
   * The lambda names the row's id id_ because the parameter id is already in scope.
   */
  public fun getById(id: String): Query<DesktopWallpaper> = getById(id) { number, author,
      thumbnail, url, series, id_, created, premium, applyCount, trendingStage, tags, authorSocial
      ->
    DesktopWallpaper(
      number,
      author,
      thumbnail,
      url,
      series,
      id_,
      created,
      premium,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  }

  /**
   * Returns a GetByIdQuery that binds id each time it runs, so an unknown id gives an empty result
   * rather than an error.
   */
  public fun <T : Any> getById(id: String, mapper: (
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    series: String,
    id: String,
    created: String,
    premium: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getBoolean(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11)
    )
  }

  /**
   * The lambda uses series_ for the row's series, since series is the search argument.
   */
  public fun getBySeries(series: String): Query<DesktopWallpaper> = getBySeries(series) { number,
      author, thumbnail, url, series_, id, created, premium, applyCount, trendingStage, tags,
      authorSocial ->
    DesktopWallpaper(
      number,
      author,
      thumbnail,
      url,
      series_,
      id,
      created,
      premium,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  }

  /**
   * Matching is by substring (see GetBySeriesQuery), so a row's series_ may differ from the series
   * passed in.
   */
  public fun <T : Any> getBySeries(series: String, mapper: (
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    series: String,
    id: String,
    created: String,
    premium: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) -> T): Query<T> = GetBySeriesQuery(series) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getBoolean(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11)
    )
  }

  /**
   * Same row mapping as getAll, but limited to the five most recent rows.
   */
  public fun getChunked(): Query<DesktopWallpaper> = getChunked { number, author, thumbnail, url,
      series, id, created, premium, applyCount, trendingStage, tags, authorSocial ->
    DesktopWallpaper(
      number,
      author,
      thumbnail,
      url,
      series,
      id,
      created,
      premium,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  }

  /**
   * Identical to getAll's SQL apart from LIMIT 5. Fewer than five rows simply yields fewer
   * results.
   */
  public fun <T : Any> getChunked(mapper: (
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    series: String,
    id: String,
    created: String,
    premium: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) -> T): Query<T> = Query(943_335_987, arrayOf("DesktopWallpaper"), driver,
      "DesktopWallpaper.sq", "getChuncked",
      """
      |SELECT DesktopWallpaper.number, DesktopWallpaper.author, DesktopWallpaper.thumbnail, DesktopWallpaper.url, DesktopWallpaper.series, DesktopWallpaper.id, DesktopWallpaper.created, DesktopWallpaper.premium, DesktopWallpaper.applyCount, DesktopWallpaper.trendingStage, DesktopWallpaper.tags, DesktopWallpaper.authorSocial FROM DesktopWallpaper
      |ORDER BY created DESC LIMIT 5
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getBoolean(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11)
    )
  }

  /**
   * INSERT OR REPLACE: if the new row collides with an existing one on a uniqueness constraint,
   * the old row is removed and this one inserted. Every column is therefore replaced, including
   * those passed as null.
   */
  public fun upsert(
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    series: String,
    id: String,
    created: String,
    premium: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) {
    // The same integer identifier is passed to notifyQueries below. The 12 must equal the number
    // of ? placeholders.
    driver.execute(1_404_360_503, """
        |INSERT OR REPLACE INTO DesktopWallpaper (number, author, thumbnail, url, series, id, created, premium, applyCount, trendingStage, tags, authorSocial) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 12) {
          // Bind indices are zero-based and follow the column list in the INSERT. Nullable
          // arguments bind SQL NULL.
          bindLong(0, number)
          bindString(1, author)
          bindString(2, thumbnail)
          bindString(3, url)
          bindString(4, series)
          bindString(5, id)
          bindString(6, created)
          bindBoolean(7, premium)
          bindLong(8, applyCount)
          bindString(9, trendingStage)
          bindString(10, tags)
          bindString(11, authorSocial)
        }
    // Runs after execute so that listeners on "DesktopWallpaper", which every read query here
    // registers, re-read and see the new row.
    notifyQueries(1_404_360_503) { emit -> emit("DesktopWallpaper") }
  }

  public fun deleteAll() {
    // Takes no parameters, so no binder lambda is given and the count is 0.
    driver.execute(1_077_099_758, """DELETE FROM DesktopWallpaper""", 0)
    notifyQueries(1_077_099_758) { emit -> emit("DesktopWallpaper") }
  }

  public fun deleteBySeries(series: String) {
    // Uses exact equality, unlike getBySeries. Deleting "Nature" leaves a row whose series is
    // "Nature Pack", although getBySeries("Nature") returns it.
    driver.execute(-750_690_687, """
    |DELETE FROM DesktopWallpaper
    |WHERE series = ?
    """.trimMargin(), 1) {
      bindString(0, series)
    }
    // Notifies even when no row matched, so listeners may re-run with unchanged results.
    notifyQueries(-750_690_687) { emit -> emit("DesktopWallpaper") }
  }

  /**
   * Keeps id for later executions. Listeners attach to the whole table, so any write to
   * DesktopWallpaper re-runs this query, even one touching another id.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("DesktopWallpaper", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DesktopWallpaper", listener = listener)
    }

    /**
     * Binds the single id parameter on each execute, so the SQL text stays fixed and only the
     * value changes.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(730_318_656, """
    |SELECT DesktopWallpaper.number, DesktopWallpaper.author, DesktopWallpaper.thumbnail, DesktopWallpaper.url, DesktopWallpaper.series, DesktopWallpaper.id, DesktopWallpaper.created, DesktopWallpaper.premium, DesktopWallpaper.applyCount, DesktopWallpaper.trendingStage, DesktopWallpaper.tags, DesktopWallpaper.authorSocial FROM DesktopWallpaper
    |WHERE id = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    /**
     * Label of the form file:query for this query.
     */
    override fun toString(): String = "DesktopWallpaper.sq:getById"
  }

  /**
   * Same structure as GetByIdQuery, but holds the series search text instead of an id.
   */
  private inner class GetBySeriesQuery<out T : Any>(
    public val series: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("DesktopWallpaper", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DesktopWallpaper", listener = listener)
    }

    /**
     * The argument is wrapped as '%' || ? || '%', so "Sea" matches "Seaside" and "Deep Sea".
     * SQLite's default LIKE ignores ASCII case. Any % or _ inside the argument also acts as a
     * wildcard, and an empty argument matches every non-null series.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(421_928_476, """SELECT DesktopWallpaper.number, DesktopWallpaper.author, DesktopWallpaper.thumbnail, DesktopWallpaper.url, DesktopWallpaper.series, DesktopWallpaper.id, DesktopWallpaper.created, DesktopWallpaper.premium, DesktopWallpaper.applyCount, DesktopWallpaper.trendingStage, DesktopWallpaper.tags, DesktopWallpaper.authorSocial FROM DesktopWallpaper  WHERE series LIKE '%' || ? || '%' ORDER BY created DESC""", mapper, 1) {
      bindString(0, series)
    }

    override fun toString(): String = "DesktopWallpaper.sq:getBySeries"
  }
}
