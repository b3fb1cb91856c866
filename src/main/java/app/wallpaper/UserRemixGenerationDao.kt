/*
 * Declares storage for the user's remixes of existing wallpapers: clearing, lookup by id, single
 * and bulk insert from network DTOs, update of a stored entity, and an observable list.
 */
package app.wallpaper

import app.wallpaper.data.UserGeneratedRemixEntity
import kotlinx.coroutines.flow.Flow
import app.network.dto.RemixGenerationDto

/** The user's own remixes (table UserGeneratedRemixEntity). */
interface UserRemixGenerationDao {
    suspend fun deleteAll()

    suspend fun loadById(id: String): UserGeneratedRemixEntity?

    suspend fun insertAll(list: List<RemixGenerationDto>)

    /**
     * Inserts take the network DTO, while updates take the stored entity type, so the two calls
     * are not interchangeable.
     */
    suspend fun insert(remix: RemixGenerationDto)

    suspend fun update(remix: UserGeneratedRemixEntity)

    fun getAll(): Flow<List<UserGeneratedRemixEntity>>
}
