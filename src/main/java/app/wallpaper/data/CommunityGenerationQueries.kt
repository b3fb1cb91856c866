/*
 * Reads and writes the CommunityGenerationEntity table through a SqlDriver, returning observable
 * Query objects for reads and running plain statements for writes. Each read comes in two forms:
 * one builds CommunityGenerationEntity rows, and a generic one hands the seven columns to a
 * caller-supplied mapper. Reads listen on the table name, and each write ends by calling
 * notifyQueries with that same name, so live queries re-run after an insert or delete.
 */
package app.wallpaper.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

class CommunityGenerationQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Delegates to the mapper overload below with the entity constructor, so the lambda's parameter
   * order must match the constructor's.
   */
  public fun getAll(): Query<CommunityGenerationEntity> = getAll { id, imageUrl, thumbnailUrl,
      isUpscaled, model, generatedAt, prompt ->
    CommunityGenerationEntity(
      id,
      imageUrl,
      thumbnailUrl,
      isUpscaled,
      model,
      generatedAt,
      prompt
    )
  }

  /**
   * Rows come newest first by generatedAt, compared as text, so descending order puts "9" before
   * "10" unless the values share a fixed-width format. The !! assertions throw if a non-null
   * column reads back null, and only thumbnailUrl may be null.
   */
  public fun <T : Any> getAll(mapper: (
    id: String,
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    model: String,
    generatedAt: String,
    prompt: String,
  ) -> T): Query<T> = Query(580445481, arrayOf("CommunityGenerationEntity"),
      driver, "CommunityGenerationEntity.sq",
      "getAll",
      "SELECT CommunityGenerationEntity.id, CommunityGenerationEntity.imageUrl, CommunityGenerationEntity.thumbnailUrl, CommunityGenerationEntity.isUpscaled, CommunityGenerationEntity.model, CommunityGenerationEntity.generatedAt, CommunityGenerationEntity.prompt FROM CommunityGenerationEntity ORDER BY generatedAt DESC",
      { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2),
        cursor.getBoolean(3)!!,
        cursor.getString(4)!!,
        cursor.getString(5)!!,
        cursor.getString(6)!!
      )
      })

  public fun getAllChunked(): Query<CommunityGenerationEntity> = getAllChunked { id, imageUrl,
      thumbnailUrl, isUpscaled, model, generatedAt, prompt ->
    CommunityGenerationEntity(
      id,
      imageUrl,
      thumbnailUrl,
      isUpscaled,
      model,
      generatedAt,
      prompt
    )
  }

  /**
   * Uses the same columns and order as getAll, capped by LIMIT 15 with no offset, so it returns at
   * most the 15 highest generatedAt values.
   */
  public fun <T : Any> getAllChunked(mapper: (
    id: String,
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    model: String,
    generatedAt: String,
    prompt: String,
  ) -> T): Query<T> = Query(2083796494, arrayOf("CommunityGenerationEntity"),
      driver, "CommunityGenerationEntity.sq",
      "getAllChuncked",
      "SELECT CommunityGenerationEntity.id, CommunityGenerationEntity.imageUrl, CommunityGenerationEntity.thumbnailUrl, CommunityGenerationEntity.isUpscaled, CommunityGenerationEntity.model, CommunityGenerationEntity.generatedAt, CommunityGenerationEntity.prompt FROM CommunityGenerationEntity ORDER BY generatedAt DESC LIMIT 15",
      { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2),
        cursor.getBoolean(3)!!,
        cursor.getString(4)!!,
        cursor.getString(5)!!,
        cursor.getString(6)!!
      )
      })

  public fun insert(
    id: String,
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    model: String,
    generatedAt: String,
    prompt: String,
  ) {
    // OR REPLACE makes a row that collides with an existing one on a unique or primary key
    // overwrite it instead of failing.
    driver.execute(991417325,
        "INSERT OR REPLACE INTO CommunityGenerationEntity (id, imageUrl, thumbnailUrl, isUpscaled, model, generatedAt, prompt) VALUES (?, ?, ?, ?, ?, ?, ?)",
        7) {
          bindString(0, id)
          bindString(1, imageUrl)
          bindString(2, thumbnailUrl)
          bindBoolean(3, isUpscaled)
          bindString(4, model)
          bindString(5, generatedAt)
          bindString(6, prompt)
        }
    // Tells each Query listening on this table name to re-run; without this, observers of getAll
    // would keep stale results.
    notifyQueries(991417325) { emit ->
      emit("CommunityGenerationEntity")
    }
  }

  public fun deleteAll() {
    // Removes every row, then notifies like insert does, so observers re-run and see an empty
    // list.
    driver.execute(-126780296, """DELETE FROM CommunityGenerationEntity""", 0)
    notifyQueries(-126780296) { emit ->
      emit("CommunityGenerationEntity")
    }
  }
}
