package app.wallpaper

import app.network.dto.AiGenerationDto
import app.wallpaper.data.CommunityGenerationEntity
import kotlinx.coroutines.flow.Flow

interface GroupDao {
    suspend fun load()

    /**
     * Both observeGroups and getAll return Flows; only load and insertGroups suspend.
     */
    fun observeGroups(): Flow<List<CommunityGenerationEntity>>

    suspend fun insertGroups(groups: List<AiGenerationDto>)

    fun getAll(): Flow<List<CommunityGenerationEntity>>
}
