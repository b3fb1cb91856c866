/*
 * Reads and writes rows of the CommonWallpaper table through an SQLDelight driver. There are three
 * reads: all rows, rows of one type, and a text search. Each returns a Query ordered newest-first
 * by created, and each comes both as a variant taking a mapper over the fifteen columns and as a
 * shorthand that builds CommonWallpaper. insert and deleteAll change the table and then notify
 * listeners keyed on "CommonWallpaper", so an observed Query from any of the three reads runs
 * again. In every SELECT the column order must match cursor indexes 0 to 14 in the mappers.
 */
package app.wallpaper.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Inheriting TransacterImpl gives callers transactions and provides the notifyQueries call each
 * write makes after touching the table.
 */
public class CommonWallpaperQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The mapper receives columns by position. id, category, created, url, thumbnail and type are
   * read with !!, so a NULL in any of them throws NullPointerException while mapping. The query
   * has no parameters, so the Query factory with a fixed SQL string is enough and no inner class
   * is needed.
   */
  public fun <T : Any> getAllWith(mapper: (
      id: String,
      number: Long?,
      applyCount: Long?,
      category: String,
      created: String,
      url: String,
      main: Boolean?,
      tags: String?,
      thumbnail: String,
      trendingStage: String?,
      type: String,
      variantId: String?,
      author: String?,
      premium: Boolean?,
      authorSocial: String?
  ) -> T): Query<T> = Query(
    1660537756,
      arrayOf("CommonWallpaper"),
    driver,
    "CommonWallpaper.sq",
    "getAll",
    "SELECT CommonWallpaper.id, CommonWallpaper.number, CommonWallpaper.applyCount, CommonWallpaper.category, CommonWallpaper.created, CommonWallpaper.url, CommonWallpaper.main, CommonWallpaper.tags, CommonWallpaper.thumbnail, CommonWallpaper.trendingStage, CommonWallpaper.type, CommonWallpaper.variantId, CommonWallpaper.author, CommonWallpaper.premium, CommonWallpaper.authorSocial FROM CommonWallpaper ORDER BY created DESC",
    { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getLong(1),
        cursor.getLong(2),
        cursor.getString(3)!!,
        cursor.getString(4)!!,
        cursor.getString(5)!!,
        cursor.getBoolean(6),
        cursor.getString(7),
        cursor.getString(8)!!,
        cursor.getString(9),
        cursor.getString(10)!!,
        cursor.getString(11),
        cursor.getString(12),
        cursor.getBoolean(13),
        cursor.getString(14)
      )
    }
  )

  /**
   * Passes each column straight into CommonWallpaper in the same order. Nothing touches the
   * database until the returned Query is executed.
   */
  public fun getAll(): Query<CommonWallpaper> = getAllWith { id, number, applyCount, category,
      created, url, main, tags, thumbnail, trendingStage, type, variantId, author, premium,
      authorSocial ->
    CommonWallpaper(
      id,
      number,
      applyCount,
      category,
      created,
      url,
      main,
      tags,
      thumbnail,
      trendingStage,
      type,
      variantId,
      author,
      premium,
      authorSocial
    )
  }

  /**
   * Wraps the cursor mapping in GetAllByType, whose execute binds type into the WHERE clause. Rows
   * must match it exactly under `=`.
   */
  public fun <T : Any> getAllByTypeWith(type: String, mapper: (
      id: String,
      number: Long?,
      applyCount: Long?,
      category: String,
      created: String,
      url: String,
      main: Boolean?,
      tags: String?,
      thumbnail: String,
      trendingStage: String?,
      type: String,
      variantId: String?,
      author: String?,
      premium: Boolean?,
      authorSocial: String?
  ) -> T): Query<T> = GetAllByType(type) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getBoolean(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getBoolean(13),
      cursor.getString(14)
    )
  }

  public fun getAllByType(type: String): Query<CommonWallpaper> = getAllByTypeWith(type) {
      // The row's column is named type_ so it does not shadow the type argument. Because the WHERE
      // clause filters on that argument, both hold the same value.
      id, number, applyCount, category, created, url, main, tags, thumbnail, trendingStage, type_,
      variantId, author, premium, authorSocial ->
    CommonWallpaper(
      id,
      number,
      applyCount,
      category,
      created,
      url,
      main,
      tags,
      thumbnail,
      trendingStage,
      type_,
      variantId,
      author,
      premium,
      authorSocial
    )
  }

  /**
   * Shares its name with the one-argument search. Kotlin picks this overload when a trailing
   * mapper lambda is passed.
   */
  public fun <T : Any> search(query: String, mapper: (
      id: String,
      number: Long?,
      applyCount: Long?,
      category: String,
      created: String,
      url: String,
      main: Boolean?,
      tags: String?,
      thumbnail: String,
      trendingStage: String?,
      type: String,
      variantId: String?,
      author: String?,
      premium: Boolean?,
      authorSocial: String?
  ) -> T): Query<T> = SearchQuery(query) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getBoolean(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getBoolean(13),
      cursor.getString(14)
    )
  }

  /**
   * The same query text is tested against number, tags, author, type and category. For example,
   * "nat" finds a row whose category is "Nature", since SQLite's LIKE ignores ASCII case by
   * default.
   */
  public fun search(query: String): Query<CommonWallpaper> = search(query) { id, number,
      applyCount, category, created, url, main, tags, thumbnail, trendingStage, type, variantId,
      author, premium, authorSocial ->
    CommonWallpaper(
      id,
      number,
      applyCount,
      category,
      created,
      url,
      main,
      tags,
      thumbnail,
      trendingStage,
      type,
      variantId,
      author,
      premium,
      authorSocial
    )
  }

  /**
   * Because of OR REPLACE, a row that conflicts with an existing one on a unique constraint
   * replaces it instead of making the insert fail.
   */
  public fun insert(
    id: String,
    number: Long?,
    applyCount: Long?,
    category: String,
    created: String,
    url: String,
    main: Boolean?,
    tags: String?,
    thumbnail: String,
    trendingStage: String?,
    type: String,
    variantId: String?,
    author: String?,
    premium: Boolean?,
    authorSocial: String?,
  ) {
    // The trailing 15 is the bind-parameter count and must equal the number of placeholders.
    driver.execute(1726112746, """
        |INSERT OR REPLACE INTO CommonWallpaper (id, number, applyCount, category, created, url, main, tags, thumbnail, trendingStage, type, variantId, author, premium, authorSocial) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 15) {
          // Bind indexes start at 0 and follow the column list order. Nullable arguments that are
          // null are bound as SQL NULL.
          bindString(0, id)
          bindLong(1, number)
          bindLong(2, applyCount)
          bindString(3, category)
          bindString(4, created)
          bindString(5, url)
          bindBoolean(6, main)
          bindString(7, tags)
          bindString(8, thumbnail)
          bindString(9, trendingStage)
          bindString(10, type)
          bindString(11, variantId)
          bindString(12, author)
          bindBoolean(13, premium)
          bindString(14, authorSocial)
        }
    // Runs after the write so that observers of getAll, getAllByType and search re-query and see
    // the new row.
    notifyQueries(1726112746) { emit -> emit("CommonWallpaper") }
  }

  public fun deleteAll() {
    // No WHERE clause, so every row is removed. The 0 says no parameters are bound.
    driver.execute(-992797403, "DELETE FROM CommonWallpaper", 0)
    // Emits the same table key as insert, so observed reads re-run and come back empty.
    notifyQueries(-992797403) { emit -> emit("CommonWallpaper") }
  }

  /**
   * A dedicated subclass is needed because this query carries a parameter. execute binds the
   * current type each time it runs.
   */
  inner class GetAllByType<out T : Any>(
    public val type: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * The 1 is the parameter count for the single placeholder. The mapper is passed through, so
     * the driver applies it row by row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-923623699, """
    |SELECT CommonWallpaper.id, CommonWallpaper.number, CommonWallpaper.applyCount, CommonWallpaper.category, CommonWallpaper.created, CommonWallpaper.url, CommonWallpaper.main, CommonWallpaper.tags, CommonWallpaper.thumbnail, CommonWallpaper.trendingStage, CommonWallpaper.type, CommonWallpaper.variantId, CommonWallpaper.author, CommonWallpaper.premium, CommonWallpaper.authorSocial FROM CommonWallpaper WHERE type = ? ORDER BY created DESC
    """.trimMargin(), mapper, 1) {
      bindString(0, type)
    }

    /**
     * Listening on the table name means any notifyQueries emitting "CommonWallpaper" marks this
     * query as stale.
     */
    override fun addListener(listener: Query.Listener): Unit = driver.addListener("CommonWallpaper", listener = listener)

    override fun removeListener(listener: Query.Listener): Unit = driver.removeListener("CommonWallpaper", listener = listener)

    /**
     * Names the source file and label, which makes the query recognizable in logs.
     */
    override fun toString(): String = "CommonWallpaper.sq:getAllByType"
  }

  /**
   * Holds the search text and binds it into all five LIKE patterns on every execution.
   */
  inner class SearchQuery<out T : Any>(
    public val query: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * number is compared as text under LIKE, so query "12" matches both 120 and 312. A % or _
     * inside the query acts as a wildcard. A NULL column never matches, so such a row can only be
     * found through its other columns.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(2003568345, """
    |SELECT CommonWallpaper.id, CommonWallpaper.number, CommonWallpaper.applyCount, CommonWallpaper.category, CommonWallpaper.created, CommonWallpaper.url, CommonWallpaper.main, CommonWallpaper.tags, CommonWallpaper.thumbnail, CommonWallpaper.trendingStage, CommonWallpaper.type, CommonWallpaper.variantId, CommonWallpaper.author, CommonWallpaper.premium, CommonWallpaper.authorSocial FROM CommonWallpaper WHERE (number LIKE '%' || ? || '%'
    |                                     OR tags LIKE '%' || ? || '%'
    |                                     OR author LIKE '%' || ? || '%'
    |                                     OR type LIKE '%' || ? || '%'
    |                                     OR category LIKE '%' || ? || '%')
    |                                     ORDER BY created DESC
    """.trimMargin(), mapper, 5) {
      // Each OR clause has its own placeholder, so the same value is bound five times, at indexes
      // 0 to 4.
      bindString(0, query)
      bindString(1, query)
      bindString(2, query)
      bindString(3, query)
      bindString(4, query)
    }

    /**
     * Uses the same table key as the other reads, so insert and deleteAll refresh search results
     * too.
     */
    override fun addListener(listener: Query.Listener): Unit = driver.addListener("CommonWallpaper", listener = listener)

    override fun removeListener(listener: Query.Listener): Unit = driver.removeListener("CommonWallpaper", listener = listener)

    override fun toString(): String = "CommonWallpaper.sq:search"
  }
}
