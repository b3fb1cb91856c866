package app.wallpaper

import app.network.dto.AiGenerationDto
import app.wallpaper.data.UserGenerationEntity
import kotlinx.coroutines.flow.Flow

interface RecordDao {
    suspend fun load()

    suspend fun loadByName(name: String): UserGenerationEntity?

    suspend fun insertAll(list: List<AiGenerationDto>)

    /**
     * updateWith takes a single entity, while insertAll takes a list of DTOs.
     */
    suspend fun updateWith(userGeneration: UserGenerationEntity)

    fun getAll(): Flow<List<UserGenerationEntity>>
}
