/*
 * Reads and writes rows of the CommunityGeneratedRemixEntity table through a SqlDriver. Each read
 * method takes a mapper over the ten columns and returns a Query that maps cursor rows by column
 * position. The no-argument overloads pass a mapper that builds a CommunityGeneratedRemixEntity.
 * Every write calls driver.execute and then notifyQueries with the table name, so queries built
 * here on that table are told to re-run. The stored columns serieswallpaper_id and
 * foryouwallpaper_id surface as seriesWallpaperId and forYouWallpaperId.
 */
package app.wallpaper.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class CommunityGeneratedRemixEntityQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor indexes 0 to 9 follow the order of the SELECT list. Every column except thumbnailUrl,
   * serieswallpaper_id and foryouwallpaper_id is read with !!, so a NULL in any other column
   * throws NullPointerException while mapping.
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
  ) -> T): Query<T> = Query(-1135758197, arrayOf("CommunityGeneratedRemixEntity"), driver, "CommunityGeneratedRemixEntity.sq", "getAll", """SELECT CommunityGeneratedRemixEntity.remixId, CommunityGeneratedRemixEntity.imageUrl, CommunityGeneratedRemixEntity.thumbnailUrl, CommunityGeneratedRemixEntity.isUpscaled, CommunityGeneratedRemixEntity.originalWallpaperId, CommunityGeneratedRemixEntity.originalWallpaperType, CommunityGeneratedRemixEntity.styleUsed, CommunityGeneratedRemixEntity.generatedAt, CommunityGeneratedRemixEntity.serieswallpaper_id, CommunityGeneratedRemixEntity.foryouwallpaper_id FROM CommunityGeneratedRemixEntity""") { cursor ->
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

  /**
   * Passes the mapper arguments straight through, in the same order, to build one
   * CommunityGeneratedRemixEntity per row.
   */
  public fun getAll(): Query<CommunityGeneratedRemixEntity> = getAll { remixId, imageUrl, thumbnailUrl,
      isUpscaled, originalWallpaperId, originalWallpaperType, styleUsed, generatedAt,
      seriesWallpaperId, forYouWallpaperId ->
    CommunityGeneratedRemixEntity(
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
   * Returns at most 15 rows, newest generatedAt first. Because generatedAt is a String, the sort
   * is a text comparison and follows time order only when the strings sort that way. With no
   * offset, repeated calls return the same first 15 rows unless the table changes.
   */
  public fun <T : Any> getChunked(mapper: (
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
  ) -> T): Query<T> = Query(564526518, arrayOf("CommunityGeneratedRemixEntity"), driver, "CommunityGeneratedRemixEntity.sq", "getChunked", """SELECT CommunityGeneratedRemixEntity.remixId, CommunityGeneratedRemixEntity.imageUrl, CommunityGeneratedRemixEntity.thumbnailUrl, CommunityGeneratedRemixEntity.isUpscaled, CommunityGeneratedRemixEntity.originalWallpaperId, CommunityGeneratedRemixEntity.originalWallpaperType, CommunityGeneratedRemixEntity.styleUsed, CommunityGeneratedRemixEntity.generatedAt, CommunityGeneratedRemixEntity.serieswallpaper_id, CommunityGeneratedRemixEntity.foryouwallpaper_id FROM CommunityGeneratedRemixEntity ORDER BY generatedAt DESC LIMIT 15""") { cursor ->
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

  /**
   * Applies the same entity mapping as the no-argument getAll to the result of at most 15 rows.
   */
  public fun getChunked(): Query<CommunityGeneratedRemixEntity> = getChunked { remixId, imageUrl,
      thumbnailUrl, isUpscaled, originalWallpaperId, originalWallpaperType, styleUsed, generatedAt,
      seriesWallpaperId, forYouWallpaperId ->
    CommunityGeneratedRemixEntity(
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
    // INSERT OR REPLACE replaces a row that conflicts on a unique or primary key instead of
    // failing. Bind indexes 0 to 9 must match the order of the column list, and null arguments
    // bind as SQL NULL.
    driver.execute(-724786353, """INSERT OR REPLACE INTO CommunityGeneratedRemixEntity (remixId, imageUrl, thumbnailUrl, isUpscaled, originalWallpaperId, originalWallpaperType, styleUsed, generatedAt, serieswallpaper_id, foryouwallpaper_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 10) {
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
    // Notifies the listeners of queries that read this table, so getAll and getChunked results
    // refresh after an insert. This runs only if execute returns without throwing.
    notifyQueries(-724786353) { emit ->
      emit("CommunityGeneratedRemixEntity")
    }
  }

  public fun deleteAll() {
    // Binds no arguments, hence the parameter count of 0, and deletes every row.
    driver.execute(-259860010, "DELETE FROM CommunityGeneratedRemixEntity", 0)
    // Uses the same table notification as insert, so live queries re-run and return an empty
    // result.
    notifyQueries(-259860010) { emit ->
      emit("CommunityGeneratedRemixEntity")
    }
  }
}
