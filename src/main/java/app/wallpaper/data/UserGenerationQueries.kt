/*
 * Reads and writes the UserGenerationEntity table through a SqlDriver: it lists all rows by
 * generatedAt descending, fetches rows by id, inserts or replaces a row, updates a row by id, and
 * deletes all rows. Each write is followed by notifyQueries, which emits "UserGenerationEntity" so
 * open Query objects on that table re-run. The default read overloads build UserGenerationEntity
 * through the companion factories, and the generic overloads let a caller map the seven columns to
 * any type. thumbnailUrl is the only column read as nullable; the other six are asserted non-null
 * and throw if the database holds NULL there.
 */
package app.wallpaper.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class UserGenerationQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Clears the whole table; no parameters are bound, and listeners are notified even when the
   * table was already empty.
   */
  public fun deleteAll() {
    driver.execute(353123118, """
        |DELETE FROM UserGenerationEntity
        """.trimMargin(), 0)
    notifyQueries(353123118) {
      emitDeleteAll(it)
    }
  }

  /**
   * Passes the companion's newUserGeneration as the mapper, so each row becomes a
   * UserGenerationEntity in column order.
   */
  public fun getAll(): Query<UserGenerationEntity> = getAll { id, imageUrl, thumbnailUrl, isUpscaled,
      model, generatedAt, prompt ->
    newUserGeneration(id, imageUrl, thumbnailUrl, isUpscaled, model, generatedAt,
        prompt)
  }

  /**
   * The cursor indexes 0 to 6 must follow the SELECT column order. Reordering either one without
   * the other puts values in the wrong fields, or makes getBoolean read a text column.
   */
  public fun <T : Any> getAll(mapper: (
    id: String,
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    model: String,
    generatedAt: String,
    prompt: String,
  ) -> T): Query<T> = Query(1776783923, arrayOf("UserGenerationEntity"), driver, "UserGenerationEntity.sq",
      "getAll", "SELECT UserGenerationEntity.id, UserGenerationEntity.imageUrl, UserGenerationEntity.thumbnailUrl, UserGenerationEntity.isUpscaled, UserGenerationEntity.model, UserGenerationEntity.generatedAt, UserGenerationEntity.prompt FROM UserGenerationEntity ORDER BY generatedAt DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getBoolean(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!
    )
  }

  public fun getById(id: String): Query<UserGenerationEntity> = getById(id) { id_, imageUrl, thumbnailUrl,
      isUpscaled, model, generatedAt, prompt ->
    newUserGenerationById(id_, imageUrl, thumbnailUrl, isUpscaled, model, generatedAt, prompt)
  }

  /**
   * The same seven-column mapping as getAll, but wrapped in GetByIdQuery so the id is bound as a
   * parameter each time the query runs.
   */
  public fun <T : Any> getById(id: String, mapper: (
    id: String,
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    model: String,
    generatedAt: String,
    prompt: String,
  ) -> T): Query<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getBoolean(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!
    )
  }

  /**
   * id comes last because it fills the WHERE placeholder, which is parameter index 6. If no row
   * has that id, SQLite changes nothing and raises no error, but listeners are still notified.
   */
  public fun updateUserGeneration(
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    model: String,
    generatedAt: String,
    prompt: String,
    id: String,
  ) {
    driver.execute(-2107662191,
        "UPDATE UserGenerationEntity SET imageUrl = ?, thumbnailUrl = ?, isUpscaled = ?, model = ?, generatedAt = ?, prompt = ? WHERE id = ?",
        7) {
      bindString(0, imageUrl)
      // A null thumbnailUrl is bound as SQL NULL, which getAll and getById read back as null.
      bindString(1, thumbnailUrl)
      // SQLDelight binds a Boolean as the integer 1 or 0, and getBoolean turns it back into a
      // Boolean.
      bindBoolean(2, isUpscaled)
      bindString(3, model)
      bindString(4, generatedAt)
      bindString(5, prompt)
      bindString(6, id)
    }
    notifyQueries(-2107662191) {
      emitUpdate(it)
    }
  }

  public fun insertUserGeneration(
    id: String,
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    model: String,
    generatedAt: String,
    prompt: String,
  ) {
    // INSERT OR REPLACE means a row that clashes with an existing unique key replaces that row
    // instead of failing, so calling this again with the same key overwrites the earlier values.
    driver.execute(-2107211529,
        "INSERT OR REPLACE INTO UserGenerationEntity (id, imageUrl, thumbnailUrl, isUpscaled, model, generatedAt, prompt) VALUES (?, ?, ?, ?, ?, ?, ?)",
        7) {
      bindString(0, id)
      bindString(1, imageUrl)
      bindString(2, thumbnailUrl)
      bindBoolean(3, isUpscaled)
      bindString(4, model)
      bindString(5, generatedAt)
      bindString(6, prompt)
    }
    notifyQueries(-2107211529) {
      emitInsert(it)
    }
  }

  /**
   * Holds the id so execute can bind it on every run. Its listeners are attached to the whole
   * UserGenerationEntity table, so any insert, update or delete notifies it, even when the change
   * touches a different id.
   */
  inner class GetByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-754231936,
        "SELECT UserGenerationEntity.id, UserGenerationEntity.imageUrl, UserGenerationEntity.thumbnailUrl, UserGenerationEntity.isUpscaled, UserGenerationEntity.model, UserGenerationEntity.generatedAt, UserGenerationEntity.prompt FROM UserGenerationEntity WHERE id = ?",
        mapper, 1) {
      bindString(0, id)
    }

    public override fun addListener(listener: Query.Listener) {
      driver.addListener("UserGenerationEntity", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserGenerationEntity", listener = listener)
    }

    public override fun toString(): String = "UserGenerationEntity.sq:getById"
  }

  internal companion object {
    /**
     * Default mapper for getAll; it passes the seven values straight into the entity constructor.
     */
    public fun newUserGeneration(
      id: String,
      imageUrl: String,
      thumbnailUrl: String?,
      isUpscaled: Boolean,
      model: String,
      generatedAt: String,
      prompt: String,
    ): UserGenerationEntity = UserGenerationEntity(
      id,
      imageUrl,
      thumbnailUrl,
      isUpscaled,
      model,
      generatedAt,
      prompt
    )

    /**
     * Default mapper for getById, with the same body as newUserGeneration, so both reads build
     * identical entities.
     */
    public fun newUserGenerationById(
      id: String,
      imageUrl: String,
      thumbnailUrl: String?,
      isUpscaled: Boolean,
      model: String,
      generatedAt: String,
      prompt: String,
    ): UserGenerationEntity = UserGenerationEntity(
      id,
      imageUrl,
      thumbnailUrl,
      isUpscaled,
      model,
      generatedAt,
      prompt
    )

    /**
     * Each emit helper reports only the table name, so listeners cannot tell which row or which
     * kind of write changed it.
     */
    private fun emitDeleteAll(emit: (String) -> Unit) {
      emit("UserGenerationEntity")
    }

    private fun emitUpdate(emit: (String) -> Unit) {
      emit("UserGenerationEntity")
    }

    private fun emitInsert(emit: (String) -> Unit) {
      emit("UserGenerationEntity")
    }
  }
}
