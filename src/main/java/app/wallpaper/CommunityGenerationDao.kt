/*
 * Declares storage for community AI generations: bulk delete and insert of network groups, and two
 * observable reads, the capped observeChunked and the full getAll.
 */
package app.wallpaper

import app.network.dto.AiGenerationDto
import app.wallpaper.data.CommunityGenerationEntity
import kotlinx.coroutines.flow.Flow

/** The community AI generations (table CommunityGenerationEntity). */
interface CommunityGenerationDao {
    suspend fun deleteAll()

    /** The 15 newest generations. */
    fun observeChunked(): Flow<List<CommunityGenerationEntity>>

    suspend fun insertAll(groups: List<AiGenerationDto>)

    fun getAll(): Flow<List<CommunityGenerationEntity>>
}
