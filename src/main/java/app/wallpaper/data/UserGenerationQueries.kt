package app.wallpaper.data

import k4.h_2
import n4.b_2
import n4.c_2
import n4.d_2

/**
 * Every write here emits the table name UserGenerationEntity, the same name queries attach their
 * listeners to, so the two strings must stay identical.
 */
class UserGenerationQueries(
  driver: d_2,
) : h_2(driver) {
  public fun deleteAll() {
    n().S0(353123118, """
        |DELETE FROM UserGenerationEntity
        """.trimMargin(), 0)
    o(353123118) {
      emitDeleteAll(it)
    }
  }

  /**
   * Rows come newest first by generatedAt, compared as text, so the order is by time only if every
   * generatedAt string sorts lexicographically in time order.
   */
  public fun getAll(): k4.c_2<UserGenerationEntity> = getAll { id, imageUrl, thumbnailUrl, isUpscaled,
      model, generatedAt, prompt ->
    newUserGeneration(id, imageUrl, thumbnailUrl, isUpscaled, model, generatedAt,
        prompt)
  }

  /**
   * Cursor indices 0 to 6 follow the SELECT column order. Only thumbnailUrl may be NULL, and a
   * NULL in any other column throws when mapped.
   */
  public fun <T : Any> getAll(mapper: (
    id: String,
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    model: String,
    generatedAt: String,
    prompt: String,
  ) -> T): k4.c_2<T> = k4.d_2.a(1776783923, arrayOf("UserGenerationEntity"), n(), "UserGenerationEntity.sq",
      "getAll", "SELECT UserGenerationEntity.id, UserGenerationEntity.imageUrl, UserGenerationEntity.thumbnailUrl, UserGenerationEntity.isUpscaled, UserGenerationEntity.model, UserGenerationEntity.generatedAt, UserGenerationEntity.prompt FROM UserGenerationEntity ORDER BY generatedAt DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.a(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!
    )
  }

  /**
   * An id with no matching row yields an empty result rather than an error.
   */
  public fun getById(id: String): k4.c_2<UserGenerationEntity> = getById(id) { id_, imageUrl, thumbnailUrl,
      isUpscaled, model, generatedAt, prompt ->
    newUserGenerationById(id_, imageUrl, thumbnailUrl, isUpscaled, model, generatedAt, prompt)
  }

  public fun <T : Any> getById(id: String, mapper: (
    id: String,
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    model: String,
    generatedAt: String,
    prompt: String,
  ) -> T): k4.c_2<T> = GetByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.a(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!
    )
  }

  /**
   * The id parameter comes last because it binds the final WHERE placeholder at index 6. An id
   * with no row updates nothing.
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
    n().S0(-2107662191,
        "UPDATE UserGenerationEntity SET imageUrl = ?, thumbnailUrl = ?, isUpscaled = ?, model = ?, generatedAt = ?, prompt = ? WHERE id = ?",
        7) {
      m(0, imageUrl)
      m(1, thumbnailUrl)
      d(2, isUpscaled)
      m(3, model)
      m(4, generatedAt)
      m(5, prompt)
      m(6, id)
    }
    o(-2107662191) {
      emitUpdate(it)
    }
  }

  /**
   * A row that conflicts on a unique constraint is replaced instead of rejected, so a repeat
   * insert overwrites the row.
   */
  public fun insertUserGeneration(
    id: String,
    imageUrl: String,
    thumbnailUrl: String?,
    isUpscaled: Boolean,
    model: String,
    generatedAt: String,
    prompt: String,
  ) {
    n().S0(-2107211529,
        "INSERT OR REPLACE INTO UserGenerationEntity (id, imageUrl, thumbnailUrl, isUpscaled, model, generatedAt, prompt) VALUES (?, ?, ?, ?, ?, ?, ?)",
        7) {
      m(0, id)
      m(1, imageUrl)
      m(2, thumbnailUrl)
      d(3, isUpscaled)
      m(4, model)
      m(5, generatedAt)
      m(6, prompt)
    }
    o(-2107211529) {
      emitInsert(it)
    }
  }

  /**
   * Reruns its SELECT with the bound id. Listeners attach to the whole table, so any write to it,
   * not only to this id, affects this query.
   */
  inner class GetByIdQuery<out T : Any>(
    public val id: String,
    mapper: (c_2) -> T,
  ) : k4.c_2<T>(mapper) {
    public override fun <R> a(mapper: (c_2) -> b_2<R>): b_2<R> =
        n().P0(-754231936,
        "SELECT UserGenerationEntity.id, UserGenerationEntity.imageUrl, UserGenerationEntity.thumbnailUrl, UserGenerationEntity.isUpscaled, UserGenerationEntity.model, UserGenerationEntity.generatedAt, UserGenerationEntity.prompt FROM UserGenerationEntity WHERE id = ?",
        mapper, 1) {
      m(0, id)
    }

    public override fun e(listener: k4.c_2.a_2) {
      n().I(arrayOf("UserGenerationEntity"), listener)
    }

    public override fun f(listener: k4.c_2.a_2) {
      n().B1(arrayOf("UserGenerationEntity"), listener)
    }

    public override fun toString(): String = "UserGenerationEntity.sq:getById"
  }

  internal companion object {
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
