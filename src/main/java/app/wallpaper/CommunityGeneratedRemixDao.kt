/*
 * Declares storage for community remixes: bulk deleteAll and insertAll from network DTOs, plus two
 * observable reads, one capped and one full.
 */
package app.wallpaper

import app.network.dto.RemixGenerationDto
import app.wallpaper.data.CommunityGeneratedRemixEntity
import kotlinx.coroutines.flow.Flow

/** The community remixes (table CommunityGeneratedRemixEntity). */
interface CommunityGeneratedRemixDao {
    suspend fun deleteAll()

    suspend fun insertAll(wallpapers: List<RemixGenerationDto>)

    /** The 15 newest remixes. */
    fun observeChunked(): Flow<List<CommunityGeneratedRemixEntity>>

    fun getAll(): Flow<List<CommunityGeneratedRemixEntity>>
}
