/*
 * Reads and writes rows of the ForYouWallpaperEntity table through a SqlDriver, and tells table
 * listeners when rows change. Each read comes as a pair: a generic version takes a lambda that
 * receives the fourteen columns in SELECT order, and a convenience version passes a lambda that
 * builds a ForYouWallpaperEntity or a GetAllForYouNonMainVariant. Reads return Query objects that
 * run their SQL only when executed and stay subscribed to the table name. After their statement,
 * deleteAll, deleteByCategory and insertEntity each call notifyQueries, which makes live queries
 * re-run. The columns thumbnail, url, category, id and created must not be NULL in stored rows,
 * because every mapper unwraps them with !!.
 */
package app.wallpaper.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl, which supplies the driver field and the notifyQueries call used below
 * and lets callers group these calls in a transaction.
 */
public class ForYouWallpaperQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Removes every row, whatever its category or main flag, and an empty table is not an error. The
   * notification names three tables, so listeners on the two remix tables re-run as well, while
   * insertEntity names only this table.
   */
  public fun deleteAll() {
    driver.execute(2017101421, """DELETE FROM ForYouWallpaperEntity""", 0)
    notifyQueries(2017101421) { emit ->
      emit("CommunityGeneratedRemixEntity")
      emit("ForYouWallpaperEntity")
      emit("UserGeneratedRemixEntity")
    }
  }

  /**
   * Matches category exactly, unlike getByCategory, which matches substrings. Deleting "nature"
   * leaves a row whose category is "naturescapes", even though getByCategory("nature") returned
   * that row.
   */
  public fun deleteByCategory(category: String) {
    // The single ? is bound at index 0, and the 1 passed to execute is the parameter count, which
    // must agree with it.
    driver.execute(2055478313, """DELETE FROM ForYouWallpaperEntity WHERE category = ?""", 1) {
      bindString(0, category)
    }
    notifyQueries(2055478313) { emit ->
      emit("CommunityGeneratedRemixEntity")
      emit("ForYouWallpaperEntity")
      emit("UserGeneratedRemixEntity")
    }
  }

  /**
   * Returns only rows with main = 1, newest first. Because created is read as a String, ORDER BY
   * created DESC sorts by the stored text, so the order is newest-first only if the stored format
   * sorts correctly as text.
   */
  public fun getAll(): Query<ForYouWallpaperEntity> = getAll { number, author, thumbnail, url,
      category, id, created, relatedSeries, variantId, main, applyCount, trendingStage, tags,
      authorSocial ->
    ForYouWallpaperEntity(
      number,
      author,
      thumbnail,
      url,
      category,
      id,
      created,
      relatedSeries,
      variantId,
      main,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  }

  /**
   * Cursor indices 0 to 13 follow the SELECT column list. A NULL in columns 2 to 6 makes the !!
   * throw NullPointerException during mapping. Because of the WHERE clause, main is true for every
   * row returned.
   */
  public fun <T : Any> getAll(mapper: (
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    category: String,
    id: String,
    created: String,
    relatedSeries: String?,
    variantId: String?,
    main: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) -> T): Query<T> = Query(621029204,
      arrayOf("ForYouWallpaperEntity"), driver, "ForYouWallpaperEntity.sq", "getAll",
      "SELECT ForYouWallpaperEntity.number, ForYouWallpaperEntity.author, ForYouWallpaperEntity.thumbnail, ForYouWallpaperEntity.url, ForYouWallpaperEntity.category, ForYouWallpaperEntity.id, ForYouWallpaperEntity.created, ForYouWallpaperEntity.relatedSeries, ForYouWallpaperEntity.variantId, ForYouWallpaperEntity.main, ForYouWallpaperEntity.applyCount, ForYouWallpaperEntity.trendingStage, ForYouWallpaperEntity.tags, ForYouWallpaperEntity.authorSocial FROM ForYouWallpaperEntity WHERE main = 1 ORDER BY created DESC") { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getBoolean(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13)
    )
  }

  /**
   * Uses the same filter and order as getAll, but the SQL ends in LIMIT 15, so at most the fifteen
   * newest main rows come back. There is no offset parameter, so repeated calls return the same
   * first fifteen rows.
   */
  public fun getAllChunked(): Query<ForYouWallpaperEntity> = getAllChunked { number, author,
      thumbnail, url, category, id, created, relatedSeries, variantId, main, applyCount,
      trendingStage, tags, authorSocial ->
    ForYouWallpaperEntity(
      number,
      author,
      thumbnail,
      url,
      category,
      id,
      created,
      relatedSeries,
      variantId,
      main,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  }

  /**
   * Apart from the LIMIT, the SELECT and the column mapping match those of the generic getAll.
   */
  public fun <T : Any> getAllChunked(mapper: (
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    category: String,
    id: String,
    created: String,
    relatedSeries: String?,
    variantId: String?,
    main: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) -> T): Query<T> = Query(1874599225,
      arrayOf("ForYouWallpaperEntity"), driver, "ForYouWallpaperEntity.sq", "getAllChuncked",
      "SELECT ForYouWallpaperEntity.number, ForYouWallpaperEntity.author, ForYouWallpaperEntity.thumbnail, ForYouWallpaperEntity.url, ForYouWallpaperEntity.category, ForYouWallpaperEntity.id, ForYouWallpaperEntity.created, ForYouWallpaperEntity.relatedSeries, ForYouWallpaperEntity.variantId, ForYouWallpaperEntity.main, ForYouWallpaperEntity.applyCount, ForYouWallpaperEntity.trendingStage, ForYouWallpaperEntity.tags, ForYouWallpaperEntity.authorSocial FROM ForYouWallpaperEntity WHERE main = 1 ORDER BY created DESC LIMIT 15") { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getBoolean(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13)
    )
  }

  /**
   * Returns variant rows instead of main ones: main = 0 with a variantId present, newest first.
   * Rows whose main is NULL match neither this query nor getAll, since NULL compares equal to
   * neither 0 nor 1.
   */
  public fun getAllNonMainVariant(): Query<GetAllForYouNonMainVariant> = getAllNonMainVariant {
      number, author, thumbnail, url, category, id, created, relatedSeries, variantId, main,
      applyCount, trendingStage, tags, authorSocial ->
    GetAllForYouNonMainVariant(
      number,
      author,
      thumbnail,
      url,
      category,
      id,
      created,
      relatedSeries,
      variantId,
      main,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  }

  /**
   * variantId is typed non-null here. Its !! at index 8 cannot throw, because the WHERE clause
   * excludes NULL variantIds.
   */
  public fun <T : Any> getAllNonMainVariant(mapper: (
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    category: String,
    id: String,
    created: String,
    relatedSeries: String?,
    variantId: String,
    main: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) -> T): Query<T> = Query(-1463402199, arrayOf("ForYouWallpaperEntity"), driver,
      "ForYouWallpaperEntity.sq", "getAllForYouNonMainVariant",
      "SELECT ForYouWallpaperEntity.number, ForYouWallpaperEntity.author, ForYouWallpaperEntity.thumbnail, ForYouWallpaperEntity.url, ForYouWallpaperEntity.category, ForYouWallpaperEntity.id, ForYouWallpaperEntity.created, ForYouWallpaperEntity.relatedSeries, ForYouWallpaperEntity.variantId, ForYouWallpaperEntity.main, ForYouWallpaperEntity.applyCount, ForYouWallpaperEntity.trendingStage, ForYouWallpaperEntity.tags, ForYouWallpaperEntity.authorSocial FROM ForYouWallpaperEntity WHERE main = 0 AND variantId IS NOT NULL ORDER BY created DESC") { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getBoolean(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13)
    )
  }

  /**
   * category_ carries the row's own category, kept apart from the search-term parameter that has
   * the same name.
   */
  public fun getByCategory(category: String): Query<ForYouWallpaperEntity> =
      getByCategory(category) { number, author, thumbnail, url, category_, id, created,
      relatedSeries, variantId, main, applyCount, trendingStage, tags, authorSocial ->
    ForYouWallpaperEntity(
      number,
      author,
      thumbnail,
      url,
      category_,
      id,
      created,
      relatedSeries,
      variantId,
      main,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  }

  /**
   * Uses ByCategoryQuery rather than the Query factory, because the search term must be bound
   * every time the query runs.
   */
  public fun <T : Any> getByCategory(category: String, mapper: (
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    category_: String,
    id: String,
    created: String,
    relatedSeries: String?,
    variantId: String?,
    main: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) -> T): Query<T> = ByCategoryQuery(category) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getBoolean(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13)
    )
  }

  /**
   * Looks up rows whose id equals the argument exactly, with no filter on main. When nothing
   * matches, the Query yields no rows.
   */
  public fun getById(id: String): Query<ForYouWallpaperEntity> = getById(id) { number, author,
      thumbnail, url, category, id_, created, relatedSeries, variantId, main, applyCount,
      trendingStage, tags, authorSocial ->
    ForYouWallpaperEntity(
      number,
      author,
      thumbnail,
      url,
      category,
      id_,
      created,
      relatedSeries,
      variantId,
      main,
      applyCount,
      trendingStage,
      tags,
      authorSocial
    )
  }

  /**
   * Delegates to ByIdQuery, which binds id on every execution. The cursor mapping is the same as
   * in getAll.
   */
  public fun <T : Any> getById(id: String, mapper: (
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    category: String,
    id_: String,
    created: String,
    relatedSeries: String?,
    variantId: String?,
    main: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) -> T): Query<T> = ByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getBoolean(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13)
    )
  }

  /**
   * Writes one row with all fourteen columns, and nullable parameters are stored as NULL.
   */
  public fun insertEntity(
    number: Long?,
    author: String?,
    thumbnail: String,
    url: String,
    category: String,
    id: String,
    created: String,
    relatedSeries: String?,
    variantId: String?,
    main: Boolean?,
    applyCount: Long?,
    trendingStage: String?,
    tags: String?,
    authorSocial: String?,
  ) {
    // INSERT OR REPLACE means that a row colliding with a stored row on a uniqueness constraint
    // overwrites that row instead of making the statement fail. The 14 is the number of bound
    // parameters.
    driver.execute(1032001048,
        "INSERT OR REPLACE INTO ForYouWallpaperEntity (number, author, thumbnail, url, category, id, created, relatedSeries, variantId, main, applyCount, trendingStage, tags, authorSocial) VALUES (?,?,?,?,?,?,?,?,?,?,?,?, ?, ?)",
        14) {
      // Bind indices 0 to 13 follow the column list in the INSERT, so adding or reordering a
      // column means changing the SQL and these indices together.
      bindLong(0, number)
      bindString(1, author)
      bindString(2, thumbnail)
      bindString(3, url)
      bindString(4, category)
      bindString(5, id)
      bindString(6, created)
      bindString(7, relatedSeries)
      bindString(8, variantId)
      bindBoolean(9, main)
      bindLong(10, applyCount)
      bindString(11, trendingStage)
      bindString(12, tags)
      bindString(13, authorSocial)
    }
    // Only this table's listeners are notified, so queries over the remix tables do not re-run
    // after an insert.
    notifyQueries(1032001048) { emit ->
      emit("ForYouWallpaperEntity")
    }
  }

  /**
   * Keeps the search term as a field so that execute can bind it again each time the query re-runs
   * after a notification.
   */
  private inner class ByCategoryQuery<out T : Any>(
    public val category: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * The term is wrapped as '%' || ? || '%', so it matches anywhere in category. For example,
     * "art" matches "art", "smart" and "artistic", and an empty string matches every main row. Any
     * % or _ inside the term also acts as a wildcard.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(30800226,
        "SELECT ForYouWallpaperEntity.number, ForYouWallpaperEntity.author, ForYouWallpaperEntity.thumbnail, ForYouWallpaperEntity.url, ForYouWallpaperEntity.category, ForYouWallpaperEntity.id, ForYouWallpaperEntity.created, ForYouWallpaperEntity.relatedSeries, ForYouWallpaperEntity.variantId, ForYouWallpaperEntity.main, ForYouWallpaperEntity.applyCount, ForYouWallpaperEntity.trendingStage, ForYouWallpaperEntity.tags, ForYouWallpaperEntity.authorSocial FROM ForYouWallpaperEntity  WHERE category LIKE '%' || ? || '%' AND main = 1 ORDER BY created DESC",
        mapper, 1) {
      bindString(0, category)
    }

    /**
     * Listeners are keyed by table name, so any notifyQueries call that names
     * ForYouWallpaperEntity, whether from a delete or an insert, reaches this query.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ForYouWallpaperEntity", listener = listener)
    }

    /**
     * Must be given the same listener that was added, under the same table key that addListener
     * used.
     */
    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ForYouWallpaperEntity", listener = listener)
    }

    /**
     * This text is the query's label for logging and debugging; it is not SQL.
     */
    override fun toString(): String = "ForYouWallpaperEntity.sq:getByCategory"
  }

  /**
   * Follows the same pattern as ByCategoryQuery, but filters by exact id equality with no main
   * filter, so variant rows are found as well as main rows.
   */
  private inner class ByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * The id is bound fresh on each execution, so a re-run after a table change reads the current
     * row for the same id.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2072077439,
        "SELECT ForYouWallpaperEntity.number, ForYouWallpaperEntity.author, ForYouWallpaperEntity.thumbnail, ForYouWallpaperEntity.url, ForYouWallpaperEntity.category, ForYouWallpaperEntity.id, ForYouWallpaperEntity.created, ForYouWallpaperEntity.relatedSeries, ForYouWallpaperEntity.variantId, ForYouWallpaperEntity.main, ForYouWallpaperEntity.applyCount, ForYouWallpaperEntity.trendingStage, ForYouWallpaperEntity.tags, ForYouWallpaperEntity.authorSocial FROM ForYouWallpaperEntity WHERE id = ?",
        mapper, 1) {
      bindString(0, id)
    }

    override fun addListener(listener: Query.Listener) {
      driver.addListener("ForYouWallpaperEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ForYouWallpaperEntity", listener = listener)
    }

    override fun toString(): String = "ForYouWallpaperEntity.sq:getById"
  }
}
