package app.wallpaper.data

import k4.h_2
import n4.b_2
import n4.c_2
import n4.d_2

class UserFavouriteQueries(
  driver: d_2,
) : h_2(driver) {
  public fun deleteAll() {
    n().S0(-1789451798, """
        |DELETE FROM UserFavourite
        """.trimMargin(), 0)
    o(-1789451798) {
      emitDeleteAll(it)
    }
  }

  /**
   * Both columns must match, so the same wallpaper_id stored under another type stays in place.
   */
  public fun deleteFavourite(wallpaper_id: String, type: String) {
    n().S0(-1349280807, "DELETE FROM UserFavourite WHERE wallpaper_id = ? AND type = ?", 2) {
      m(0, wallpaper_id)
      m(1, type)
    }
    o(-1349280807) {
      emitDeleteByKey(it)
    }
  }

  public fun getAll(): k4.c_2<FavouriteRecord> = getAll { wallpaper_id, timestamp, type ->
    FavouriteRecord(
      wallpaper_id,
      timestamp,
      type
    )
  }

  /**
   * Rows come newest first by timestamp, compared as text, so the order is by time only if the
   * strings sort lexicographically. A NULL in any column throws when mapped.
   */
  public fun <T : Any> getAll(mapper: (wallpaper_id: String, timestamp: String, type: String) -> T):
      k4.c_2<T> = k4.d_2.a(470037102, arrayOf("UserFavourite"), n(), "Favourite.sq", "getAll",
      "SELECT UserFavourite.wallpaper_id, UserFavourite.timestamp, UserFavourite.type FROM UserFavourite ORDER BY timestamp DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  /**
   * An empty result means the wallpaper is not a favourite under that type.
   */
  public fun isInFavourite(wallpaper_id: String, type: String): k4.c_2<FavouriteRecord> =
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
  ): k4.c_2<T> = IsInFavouriteQuery(wallpaper_id, type) { cursor ->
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
    // A row that conflicts on a unique constraint is replaced, so favouriting again overwrites
    // rather than fails.
    n().S0(881008946, "INSERT OR REPLACE INTO UserFavourite (wallpaper_id, timestamp, type) VALUES ( ?, ?, ?)", 3) {
      m(0, wallpaper_id)
      m(1, timestamp)
      m(2, type)
    }
    o(881008946) {
      emitInsert(it)
    }
  }

  /**
   * Listeners attach to the whole UserFavourite table, and every write emits that name, so a
   * change to any row affects this query.
   */
  inner class IsInFavouriteQuery<out T : Any>(
    public val wallpaper_id: String,
    public val type: String,
    mapper: (c_2) -> T,
  ) : k4.c_2<T>(mapper) {
    public override fun <R> a(mapper: (c_2) -> b_2<R>): b_2<R> =
        n().P0(-1718171625,
        "SELECT UserFavourite.wallpaper_id, UserFavourite.timestamp, UserFavourite.type FROM UserFavourite WHERE wallpaper_id = ? AND type = ?",
        mapper, 2) {
      m(0, wallpaper_id)
      m(1, type)
    }

    public override fun e(listener: k4.c_2.a_2) {
      n().I(arrayOf("UserFavourite"), listener)
    }

    public override fun f(listener: k4.c_2.a_2) {
      n().B1(arrayOf("UserFavourite"), listener)
    }

    public override fun toString(): String = "Favourite.sq:isInFavourite"
  }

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
