/*
 * Reads, inserts and clears rows of the SeriesProduct table. Each write notifies the queries on
 * SeriesProduct so that live results refresh.
 */
package app.wallpaper.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class SeriesProductQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * highlight, created and totalWallpapers are read without !!, so a NULL in those columns arrives
   * as null. A NULL in any other column, including new, throws while mapping.
   */
  public fun <T : Any> getAll(mapper: (
    id: String,
    name: String,
    description: String,
    imageUrl: String,
    productId: String,
    highlight: Boolean?,
    created: String?,
    totalWallpapers: Long?,
    new: Boolean,
  ) -> T): Query<T> = Query(511788925, arrayOf("SeriesProduct"), driver, "SeriesProduct.sq", "getAll", """SELECT SeriesProduct.id, SeriesProduct.name, SeriesProduct.description, SeriesProduct.imageUrl, SeriesProduct.productId, SeriesProduct.highlight, SeriesProduct.created, SeriesProduct.totalWallpapers, SeriesProduct.new FROM SeriesProduct""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getBoolean(5),
      cursor.getString(6),
      cursor.getLong(7),
      cursor.getBoolean(8)!!
    )
  }

  /**
   * Maps each row into a SeriesProduct, with the arguments in column order.
   */
  public fun getAll(): Query<SeriesProduct> = getAll { id, name, description, imageUrl, productId,
      highlight, created, totalWallpapers, new ->
    SeriesProduct(
      id,
      name,
      description,
      imageUrl,
      productId,
      highlight,
      created,
      totalWallpapers,
      new
    )
  }

  public fun insert(
    id: String,
    name: String,
    description: String,
    imageUrl: String,
    productId: String,
    highlight: Boolean?,
    created: String?,
    totalWallpapers: Long?,
    new: Boolean,
  ) {
    // INSERT OR REPLACE overwrites a row that conflicts on a unique or primary key. The nine bind
    // indexes follow the column list, and a null highlight, created or totalWallpapers binds as
    // SQL NULL.
    driver.execute(922760769, """INSERT OR REPLACE INTO SeriesProduct (id, name, description, imageUrl, productId, highlight, created, totalWallpapers, new) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)""", 9) {
          bindString(0, id)
          bindString(1, name)
          bindString(2, description)
          bindString(3, imageUrl)
          bindString(4, productId)
          bindBoolean(5, highlight)
          bindString(6, created)
          bindLong(7, totalWallpapers)
          bindBoolean(8, new)
        }
    notifyQueries(922760769) { emit ->
      emit("SeriesProduct")
    }
  }

  public fun deleteAll() {
    // Removes every row, then notifies so that any Query on SeriesProduct re-runs and returns an
    // empty result.
    driver.execute(-1069807196, "DELETE FROM SeriesProduct", 0)
    notifyQueries(-1069807196) { emit ->
      emit("SeriesProduct")
    }
  }
}
