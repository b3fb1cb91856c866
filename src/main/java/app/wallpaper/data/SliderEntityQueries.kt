/*
 * Reads and writes the SliderEntity table through the driver passed in. Each write runs its SQL
 * and then notifies under the table name "SliderEntity", the same name every getAll query is
 * registered against, so listeners on those queries learn that the data changed. getAll comes in
 * two forms: one returns a Query whose rows go through a mapper the caller supplies, and the other
 * plugs in a mapper that builds SliderEntity.
 */
package app.wallpaper.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class SliderEntityQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun insert(
    id: String,
    position: Long,
    title: String,
    description: String,
    foryou_wallpaper_id: String?,
    series_wallpaper_id: String?,
    image: String,
    wallpaper_type: String,
    wallpaper_id: String,
    wallpaper_url: String,
    wallpaper_categoryOrSeries: String,
    type: String?,
    `data`: String?,
  ) {
    // INSERT OR REPLACE means a row that clashes on a unique or primary key is deleted and
    // replaced instead of the insert failing. Bind indices 0 to 12 follow the column list, so
    // adding a column means changing the SQL, the parameter count and the bind indices together.
    // The four nullable arguments bind SQL NULL when they are null.
    driver.execute(
      identifier = -1_818_238_315,
      sql = """INSERT OR REPLACE INTO SliderEntity (id, position, title, description, foryou_wallpaper_id, series_wallpaper_id, image, wallpaper_type, wallpaper_id, wallpaper_url, wallpaper_categoryOrSeries, type, data) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""",
      parameters = 13,
    ) {
      bindString(0, id)
      bindLong(1, position)
      bindString(2, title)
      bindString(3, description)
      bindString(4, foryou_wallpaper_id)
      bindString(5, series_wallpaper_id)
      bindString(6, image)
      bindString(7, wallpaper_type)
      bindString(8, wallpaper_id)
      bindString(9, wallpaper_url)
      bindString(10, wallpaper_categoryOrSeries)
      bindString(11, type)
      bindString(12, data)
    }
    // Notifying only after execute means listeners re-query once the row is already written.
    notifyQueries(-1_818_238_315) { emit ->
      emit("SliderEntity")
    }
  }

  /**
   * Clears every row, and still notifies listeners even when the table was already empty.
   */
  public fun deleteAll() {
    driver.execute(2_039_680_208, """DELETE FROM SliderEntity""", 0)
    notifyQueries(2_039_680_208) { emit ->
      emit("SliderEntity")
    }
  }

  public fun getAll(): Query<SliderEntity> = getAll { id, position, title, description,
      foryou_wallpaper_id, series_wallpaper_id, image, wallpaper_type, wallpaper_id,
      wallpaper_categoryOrSeries, data, type, wallpaper_url ->
    SliderEntity(
      id,
      position,
      title,
      description,
      foryou_wallpaper_id,
      series_wallpaper_id,
      image,
      wallpaper_type,
      wallpaper_id,
      wallpaper_categoryOrSeries,
      data,
      type,
      wallpaper_url
    )
  }

  /**
   * Rows come back ordered by position ascending, and rows sharing a position have no set order.
   * The column order here differs from insert: data and type are swapped and wallpaper_url comes
   * last. The mapper's arguments follow this SELECT order. Columns read with !! throw a
   * NullPointerException if the stored value is NULL.
   */
  public fun <T : Any> getAll(mapper: (
    id: String,
    position: Long,
    title: String,
    description: String,
    foryou_wallpaper_id: String?,
    series_wallpaper_id: String?,
    image: String,
    wallpaper_type: String,
    wallpaper_id: String,
    wallpaper_categoryOrSeries: String,
    `data`: String?,
    type: String?,
    wallpaper_url: String,
  ) -> T): Query<T> = Query(
      2_065_757_137,
      arrayOf("SliderEntity"),
      driver,
      "SliderEntity.sq",
      "getAll",
      """SELECT SliderEntity.id, SliderEntity.position, SliderEntity.title, SliderEntity.description, SliderEntity.foryou_wallpaper_id, SliderEntity.series_wallpaper_id, SliderEntity.image, SliderEntity.wallpaper_type, SliderEntity.wallpaper_id, SliderEntity.wallpaper_categoryOrSeries, SliderEntity.data, SliderEntity.type, SliderEntity.wallpaper_url FROM SliderEntity ORDER BY position ASC""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)!!
    )
  }
}
