/*
 * Runs SQL against the UserFavourite table through a SqlDriver: it inserts a row, deletes one row
 * or all rows, lists rows by timestamp descending, and looks up rows matching a wallpaper_id and
 * type. Each write runs its statement and then calls notifyQueries, which emits the table name
 * "UserFavourite" so any Query listening on that table is told to re-run. Reads return Query
 * objects that hit the database only when executed. The plain overloads map each row to
 * FavouriteRecord, while the generic ones take a caller's mapper. Every column is read with a
 * non-null assertion, so a NULL value throws when the row is mapped.
 */
package app.wallpaper.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class UserFavouriteQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Removes every row in one statement; the trailing 0 is the number of bound parameters.
   */
  public fun deleteAll() {
    driver.execute(-1789451798, """
        |DELETE FROM UserFavourite
        """.trimMargin(), 0)
    notifyQueries(-1789451798) {
      emitDeleteAll(it)
    }
  }

  public fun deleteFavourite(wallpaper_id: String, type: String) {
    // Only a row matching both wallpaper_id and type is removed, so the same wallpaper_id stored
    // under another type stays.
    driver.execute(-1349280807, "DELETE FROM UserFavourite WHERE wallpaper_id = ? AND type = ?", 2) {
      bindString(0, wallpaper_id)
      bindString(1, type)
    }
    notifyQueries(-1349280807) {
      emitDeleteByKey(it)
    }
  }

  public fun getAll(): Query<FavouriteRecord> = getAll { wallpaper_id, timestamp, type ->
    FavouriteRecord(
      wallpaper_id,
      timestamp,
      type
    )
  }

  /**
   * The cursor indexes 0, 1 and 2 follow the SELECT column order, so changing the column list
   * means changing the mapper to match.
   */
  public fun <T : Any> getAll(mapper: (wallpaper_id: String, timestamp: String, type: String) -> T):
      Query<T> = Query(470037102, arrayOf("UserFavourite"), driver, "Favourite.sq", "getAll",
      "SELECT UserFavourite.wallpaper_id, UserFavourite.timestamp, UserFavourite.type FROM UserFavourite ORDER BY timestamp DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  public fun isInFavourite(wallpaper_id: String, type: String): Query<FavouriteRecord> =
      isInFavourite(wallpaper_id, type) { wallpaper_id_, timestamp, type_ ->
    FavouriteRecord(
      wallpaper_id_,
      timestamp,
      type_
    )
  }

  public fun <T : Any> isInFavourite(
    wallpaper_id: String,
    type: String,
    mapper: (
      wallpaper_id: String,
      timestamp: String,
      type: String,
    ) -> T,
  ): Query<T> = IsInFavouriteQuery(wallpaper_id, type) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  public fun insertFavourite(
    wallpaper_id: String,
    timestamp: String,
    type: String,
  ) {
    // In SQLite, INSERT OR REPLACE deletes a row that would break a uniqueness constraint and
    // inserts the new one in its place, instead of failing.
    driver.execute(881008946, "INSERT OR REPLACE INTO UserFavourite (wallpaper_id, timestamp, type) VALUES ( ?, ?, ?)", 3) {
      bindString(0, wallpaper_id)
      bindString(1, timestamp)
      bindString(2, type)
    }
    notifyQueries(881008946) {
      emitInsert(it)
    }
  }

  /**
   * Keeps its bound parameters so that execute binds them again on each run. Its listeners are
   * registered on the whole table, so any write to UserFavourite notifies it, not only writes to
   * the matching row.
   */
  inner class IsInFavouriteQuery<out T : Any>(
    public val wallpaper_id: String,
    public val type: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1718171625,
        "SELECT UserFavourite.wallpaper_id, UserFavourite.timestamp, UserFavourite.type FROM UserFavourite WHERE wallpaper_id = ? AND type = ?",
        mapper, 2) {
      bindString(0, wallpaper_id)
      bindString(1, type)
    }

    public override fun addListener(listener: Query.Listener) {
      driver.addListener("UserFavourite", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserFavourite", listener = listener)
    }

    public override fun toString(): String = "Favourite.sq:isInFavourite"
  }

  /**
   * Each helper reports only "UserFavourite" as changed, so every write wakes every listener on
   * that table.
   */
  internal companion object {
    private fun emitDeleteAll(emit: (String) -> Unit) {
      emit("UserFavourite")
    }

    private fun emitDeleteByKey(emit: (String) -> Unit) {
      emit("UserFavourite")
    }

    private fun emitInsert(emit: (String) -> Unit) {
      emit("UserFavourite")
    }
  }
}
