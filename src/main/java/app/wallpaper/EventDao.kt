package app.wallpaper

import app.wallpaper.data.UserGeneratedRemixEntity
import kotlinx.coroutines.flow.Flow
import app.network.dto.RemixGenerationDto

interface EventDao {
    suspend fun load()

    suspend fun loadByName(name: String): UserGeneratedRemixEntity?

    suspend fun insertAll(list: List<RemixGenerationDto>)

    /**
     * Inserts take the network DTO, while updates take the stored entity type, so the two calls
     * are not interchangeable.
     */
    suspend fun insertEvent(event: RemixGenerationDto)

    suspend fun updateEvent(event: UserGeneratedRemixEntity)

    fun getAll(): Flow<List<UserGeneratedRemixEntity>>
}
