/*
 * Declares storage for the user's generated images: clearing, lookup by id, bulk insert of network
 * results, rewriting a stored row, and an observable list.
 */
package app.wallpaper

import app.network.dto.AiGenerationDto
import app.wallpaper.data.UserGenerationEntity
import kotlinx.coroutines.flow.Flow

/** The user's own AI generations (table UserGenerationEntity). */
interface UserAiGenerationDao {
    suspend fun deleteAll()

    suspend fun loadById(id: String): UserGenerationEntity?

    suspend fun insertAll(list: List<AiGenerationDto>)

    suspend fun update(userGeneration: UserGenerationEntity)

    fun getAll(): Flow<List<UserGenerationEntity>>
}
