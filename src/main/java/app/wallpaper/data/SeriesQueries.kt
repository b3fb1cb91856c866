/*
 * Wraps a SqlDriver with the reads and writes of the SeriesEntity table. Each read comes as a pair
 * of methods: a generic one that turns a SQL string and a cursor-to-value lambda into a SQLDelight
 * Query, and a shorthand that passes a lambda building a row object from the thirteen columns in
 * SELECT order. Plain reads use the Query factory, while the two parameterized reads use inner
 * Query subclasses that bind their argument each time they execute. Writes run through
 * driver.execute with private binding helpers, then call notifyQueries with table names so that
 * live queries listening on those tables are signalled.
 */
package app.wallpaper.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * The constructor's driver goes to TransacterImpl, and that inherited driver is the one every
 * query and statement below uses.
 */
public class SeriesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns arrive as number, author, thumbnail, url, series, id, created, variantId, main,
   * applyCount, trendingStage, tags, authorSocial, and the lambda passes them to SeriesEntity by
   * position, so the constructor's parameter order has to match the SELECT list.
   */
  public fun getAllMainSeries(): Query<SeriesEntity> = getAllMainSeries({
      number, author, thumbnail, url, series, id, created, variantId, main, applyCount,
      trendingStage, tags, authorSocial ->
    SeriesEntity(
      number,
      author,
      thumbnail,
      url,
      series,
      id,
      created,
      variantId,
      main,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  })

  /**
   * Only rows whose main is 1 come back, newest created first; rows with main 0 or NULL are left
   * out, because NULL = 1 is not true in SQL. Columns 2 to 6 are unwrapped with !!, so a NULL
   * thumbnail, url, series, id or created in a selected row throws NullPointerException while
   * mapping. The Query is keyed on SeriesEntity, so its listeners are signalled by any notify that
   * emits that table.
   */
  public fun <T : Any> getAllMainSeries(mapper: (
      Long?,
      String?,
      String,
      String,
      String,
      String,
      String,
      String?,
      Boolean?,
      Long?,
      String?,
      String?,
      String?) -> T): Query<T> = Query(
    358_742_976,
    arrayOf("SeriesEntity"),
    driver,
    "SeriesEntity.sq",
    "getAllMain",
    """
        |SELECT SeriesEntity.number, SeriesEntity.author, SeriesEntity.thumbnail, SeriesEntity.url, SeriesEntity.series, SeriesEntity.id, SeriesEntity.created, SeriesEntity.variantId, SeriesEntity.main, SeriesEntity.applyCount, SeriesEntity.trendingStage, SeriesEntity.tags, SeriesEntity.authorSocial FROM SeriesEntity
        |            WHERE main = 1
        |            ORDER BY created DESC""".trimMargin()
  ) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getBoolean(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Builds GetAllSeriesNonMainVariant rather than SeriesEntity; its variantId argument is non-null
   * because the generic overload unwraps that column.
   */
  public fun getAllNonMainVariantSeries(): Query<GetAllSeriesNonMainVariant> =
      getAllNonMainVariantSeries({ number,
      author, thumbnail, url, series, id, created, variantId, main, applyCount, trendingStage, tags,
      authorSocial ->
    GetAllSeriesNonMainVariant(
      number,
      author,
      thumbnail,
      url,
      series,
      id,
      created,
      variantId,
      main,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  })

  /**
   * Selects rows with main = 0 and a non-null variantId, newest first. Because the WHERE clause
   * drops NULL variantId, column 7 can be unwrapped with !! here, unlike the other reads, and the
   * mapper's eighth parameter is String instead of String?. Rows whose main is NULL are excluded
   * as well.
   */
  public fun <T : Any> getAllNonMainVariantSeries(mapper: (
      Long?,
      String?,
      String,
      String,
      String,
      String,
      String,
      String,
      Boolean?,
      Long?,
      String?,
      String?,
      String?) -> T): Query<T> = Query(
    1_565_675_997,
    arrayOf("SeriesEntity"),
    driver,
    "SeriesEntity.sq",
    "getAllSeriesNonMainVariant",
    "SELECT SeriesEntity.number, SeriesEntity.author, SeriesEntity.thumbnail, SeriesEntity.url, SeriesEntity.series, SeriesEntity.id, SeriesEntity.created, SeriesEntity.variantId, SeriesEntity.main, SeriesEntity.applyCount, SeriesEntity.trendingStage, SeriesEntity.tags, SeriesEntity.authorSocial FROM SeriesEntity WHERE main = 0 AND variantId IS NOT NULL ORDER BY created DESC"
  ) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getBoolean(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * The named argument mapper = picks the generic overload below; the result holds every row, main
   * or not.
   */
  public fun getAllSeries(): Query<SeriesEntity> = getAllSeries(mapper = { number, author, thumbnail,
      url, series, id, created, variantId, main, applyCount, trendingStage, tags, authorSocial ->
    SeriesEntity(
      number,
      author,
      thumbnail,
      url,
      series,
      id,
      created,
      variantId,
      main,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  })

  /**
   * Reads the whole table with no filter, ordered by created descending, with the same !!
   * unwrapping of columns 2 to 6 as the other reads.
   */
  public fun <T : Any> getAllSeries(mapper: (
      Long?,
      String?,
      String,
      String,
      String,
      String,
      String,
      String?,
      Boolean?,
      Long?,
      String?,
      String?,
      String?) -> T): Query<T> = Query(
    -1_667_199_641,
    arrayOf("SeriesEntity"),
    driver,
    "SeriesEntity.sq",
    "getAll",
    """
        |SELECT SeriesEntity.number, SeriesEntity.author, SeriesEntity.thumbnail, SeriesEntity.url, SeriesEntity.series, SeriesEntity.id, SeriesEntity.created, SeriesEntity.variantId, SeriesEntity.main, SeriesEntity.applyCount, SeriesEntity.trendingStage, SeriesEntity.tags, SeriesEntity.authorSocial FROM SeriesEntity
        |            ORDER BY created DESC""".trimMargin()
  ) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getBoolean(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * The lambda parameter is named id_ so it does not shadow the id argument being looked up.
   */
  public fun getSeriesById(id: String): Query<SeriesEntity> = getSeriesById(id, { number, author,
      thumbnail, url, series, id_, created, variantId, main, applyCount, trendingStage, tags,
      authorSocial ->
    SeriesEntity(
      number,
      author,
      thumbnail,
      url,
      series,
      id_,
      created,
      variantId,
      main,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  })

  /**
   * Returns a SeriesByIdQuery that holds id, so the value is bound each time the query executes
   * rather than now.
   */
  public fun <T : Any> getSeriesById(id: String, mapper: (
      Long?,
      String?,
      String,
      String,
      String,
      String,
      String,
      String?,
      Boolean?,
      Long?,
      String?,
      String?,
      String?) -> T): Query<T> = SeriesByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getBoolean(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Delegates to the generic overload with a lambda that builds SeriesEntity from the columns in
   * order.
   */
  public fun getChunkedSeries(): Query<SeriesEntity> = getChunkedSeries({ number, author, thumbnail,
      url, series, id, created, variantId, main, applyCount, trendingStage, tags, authorSocial ->
    SeriesEntity(
      number,
      author,
      thumbnail,
      url,
      series,
      id,
      created,
      variantId,
      main,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  })

  /**
   * Same filter and order as getAllMainSeries, capped by LIMIT 15: with 40 main rows only the 15
   * with the greatest created value come back, and with 6 main rows all 6 do.
   */
  public fun <T : Any> getChunkedSeries(mapper: (
      Long?,
      String?,
      String,
      String,
      String,
      String,
      String,
      String?,
      Boolean?,
      Long?,
      String?,
      String?,
      String?) -> T): Query<T> = Query(
    -1_540_063_809,
    arrayOf("SeriesEntity"),
    driver,
    "SeriesEntity.sq",
    "getChuncked",
    """
        |SELECT SeriesEntity.number, SeriesEntity.author, SeriesEntity.thumbnail, SeriesEntity.url, SeriesEntity.series, SeriesEntity.id, SeriesEntity.created, SeriesEntity.variantId, SeriesEntity.main, SeriesEntity.applyCount, SeriesEntity.trendingStage, SeriesEntity.tags, SeriesEntity.authorSocial FROM SeriesEntity
        |WHERE main = 1 ORDER BY created DESC LIMIT 15""".trimMargin()
  ) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getBoolean(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * series_ avoids shadowing the series argument that is being looked up.
   */
  public fun getSeriesBySeries(series: String): Query<SeriesEntity> = getSeriesBySeries(series, {
      number, author, thumbnail, url, series_, id, created, variantId, main, applyCount,
      trendingStage, tags, authorSocial ->
    SeriesEntity(
      number,
      author,
      thumbnail,
      url,
      series_,
      id,
      created,
      variantId,
      main,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  })

  /**
   * Wraps series in a SeriesBySeriesQuery; only rows of that series with main = 1 are returned.
   */
  public fun <T : Any> getSeriesBySeries(series: String, mapper: (
      Long?,
      String?,
      String,
      String,
      String,
      String,
      String,
      String?,
      Boolean?,
      Long?,
      String?,
      String?,
      String?) -> T): Query<T> = SeriesBySeriesQuery(series) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getBoolean(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Each argument maps onto one column; thumbnail, url, series, id and created are non-null here,
   * matching the !! unwrapping on the reads.
   */
  public fun insertSeries(
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    series: String,
    id: String,
    created: String,
    variantId: String?,
    main: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) {
    // INSERT OR REPLACE turns a conflict with a uniqueness constraint of SeriesEntity into
    // delete-then-insert instead of an error. The statement has 13 placeholders and the count
    // passed is 13; bindSeriesFields fills indexes 0 to 12 in the listed column order.
    driver.execute(-1_256_227_797, """INSERT OR REPLACE INTO SeriesEntity (number, author, thumbnail, url, series, id, created, variantId, main, applyCount, trendingStage, tags, authorSocial) VALUES (?,?,?,?,?,?,?,?,?,?,?, ?, ?)""", 13) {
      bindSeriesFields(number, author, thumbnail, url, series, id, created, variantId, main,
          applyCount, trendingStage, tags, authorSocial)
    }
    // Notify listeners of the tables touched by this statement
    notifyQueries(-1_256_227_797) { emit ->
      emitSeriesTable(emit)
    }
  }

  /**
   * Empties SeriesEntity; the notify also emits both remix tables, so queries listening on those
   * are signalled too.
   */
  public fun deleteAll() {
    driver.execute(-1_182_465_158, """DELETE FROM SeriesEntity""", 0)
    // Notify listeners of the tables touched by this statement
    notifyQueries(-1_182_465_158) { emit ->
      emitRemixAndSeriesTables(emit)
    }
  }

  /**
   * Deletes every row with the given series whatever its main value, which is wider than what
   * getSeriesBySeries reads. If no row matches, nothing is deleted, but notifyQueries still runs.
   */
  public fun deleteBySeries(series: String) {
    driver.execute(1_392_627_573, """
    |DELETE FROM SeriesEntity
    |WHERE series = ?
    """.trimMargin(), 1) {
      // Binds series into the single placeholder at index 0.
      bindSeriesId(series)
    }
    // Notify listeners of the tables touched by this statement
    notifyQueries(1_392_627_573) { emit ->
      emitRemixTables(emit)
    }
  }

  /**
   * Lookup by id: queryId is kept so each execute binds it again, and the listener hooks register
   * with the driver under the SeriesEntity table.
   */
  public inner class SeriesByIdQuery<out T : Any>(
    public val queryId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Any change notified for SeriesEntity reaches this listener, not only changes to the row
     * whose id is queryId.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SeriesEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SeriesEntity", listener = listener)
    }

    /**
     * Runs the SELECT with one parameter through the driver and hands the cursor to the mapper
     * that Query passes in. WHERE id = ? yields zero rows when no id matches.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-143_540_020, """
    |SELECT SeriesEntity.number, SeriesEntity.author, SeriesEntity.thumbnail, SeriesEntity.url, SeriesEntity.series, SeriesEntity.id, SeriesEntity.created, SeriesEntity.variantId, SeriesEntity.main, SeriesEntity.applyCount, SeriesEntity.trendingStage, SeriesEntity.tags, SeriesEntity.authorSocial FROM SeriesEntity
    |WHERE id = ?
    """.trimMargin(), mapper, 1) {
      bindQueryId(queryId)
    }

    /**
     * Reported as file name and label, in the same form as the labels given to the Query factory
     * calls.
     */
    override fun toString(): String = "SeriesEntity.sq:getById"
  }

  /**
   * Same shape as SeriesByIdQuery, but keyed by querySeries.
   */
  public inner class SeriesBySeriesQuery<out T : Any>(
    public val querySeries: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SeriesEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SeriesEntity", listener = listener)
    }

    /**
     * Filters on both series and main = 1 and orders newest first, so a series whose rows all have
     * main 0 or NULL gives an empty result.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-2_061_471_320, """
    |SELECT SeriesEntity.number, SeriesEntity.author, SeriesEntity.thumbnail, SeriesEntity.url, SeriesEntity.series, SeriesEntity.id, SeriesEntity.created, SeriesEntity.variantId, SeriesEntity.main, SeriesEntity.applyCount, SeriesEntity.trendingStage, SeriesEntity.tags, SeriesEntity.authorSocial FROM SeriesEntity
    |WHERE series = ? AND main = 1
    |ORDER BY created DESC
    """.trimMargin(), mapper, 1) {
      bindQuerySeries(querySeries)
    }

    override fun toString(): String = "SeriesEntity.sq:getBySeries"
  }

  /**
   * Writes the thirteen insert arguments into placeholders 0 to 12 in the INSERT's column order;
   * swapping two string lines would store values in the wrong columns with no error.
   */
  private fun SqlPreparedStatement.bindSeriesFields(
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    series: String,
    id: String,
    created: String,
    variantId: String?,
    main: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) {
        // Nullable arguments pass straight through, so a null number is bound as SQL NULL.
        bindLong(0, number)
        bindString(1, author)
        bindString(2, thumbnail)
        bindString(3, url)
        bindString(4, series)
        bindString(5, id)
        bindString(6, created)
        bindString(7, variantId)
        // The reads filter on main = 1 and main = 0, so a row shows up in those lists only when
        // true and false are stored as 1 and 0; a null main appears in neither.
        bindBoolean(8, main)
        bindLong(9, applyCount)
        bindString(10, trendingStage)
        bindString(11, tags)
        bindString(12, authorSocial)
  }
}

/**
 * Called after insertSeries; the emitted name is the key that queries built here register their
 * listeners under.
 */
private fun emitSeriesTable(emit: (String) -> Unit) {
            emit.invoke("SeriesEntity")
}

/**
 * Emits the two remix tables alongside SeriesEntity, so live queries over any of the three are
 * signalled after deleteAll.
 */
private fun emitRemixAndSeriesTables(emit: (String) -> Unit) {
            emit.invoke("CommunityGeneratedRemixEntity")
            emit.invoke("SeriesEntity")
            emit.invoke("UserGeneratedRemixEntity")
}

/**
 * Used by deleteBySeries; binds the series text into the statement's only placeholder.
 */
private fun SqlPreparedStatement.bindSeriesId(series: String) {
            bindString(0, series)
}

/**
 * Emits the same three tables as emitRemixAndSeriesTables, here after deleteBySeries.
 */
private fun emitRemixTables(emit: (String) -> Unit) {
            emit.invoke("CommunityGeneratedRemixEntity")
            emit.invoke("SeriesEntity")
            emit.invoke("UserGeneratedRemixEntity")
}

/**
 * Binds the id for SeriesByIdQuery at index 0, its only placeholder.
 */
private fun SqlPreparedStatement.bindQueryId(id: String) {
            bindString(0, id)
}

/**
 * Binds the series for SeriesBySeriesQuery at index 0; main = 1 is a literal in that SQL, so no
 * second binding is needed.
 */
private fun SqlPreparedStatement.bindQuerySeries(series: String) {
            bindString(0, series)
}
