package app.wallpaper

import app.network.dto.RemixGenerationDto
import app.wallpaper.data.CommunityGeneratedRemixEntity
import kotlinx.coroutines.flow.Flow

interface QueueDao {
    suspend fun load()

    suspend fun insertAll(wallpapers: List<RemixGenerationDto>)

    /**
     * Both observeQueue and getAll return Flows; only load and insertAll suspend.
     */
    fun observeQueue(): Flow<List<CommunityGeneratedRemixEntity>>

    fun getAll(): Flow<List<CommunityGeneratedRemixEntity>>
}
