/*
 * Persists community AI generations from AiGenerationDto as communityGeneration rows. It exposes
 * them as Flows that re-query and re-emit whenever the table changes, mapping results on the IO
 * dispatcher.
 */
package app.wallpaper

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.network.dto.AiGenerationDto
import app.wallpaper.data.CommunityGenerationEntity
import app.wallpaper.data.SliderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class WallpaperSeriesRepository (
    private val db: SliderDatabase
) : CommunityGenerationDao {

    override fun observeChunked(): Flow<List<CommunityGenerationEntity>> {
        return db.communityGenerationQueries.getAllChunked().asFlow().mapToList(Dispatchers.IO)
    }

    override fun getAll(): Flow<List<CommunityGenerationEntity>> {
        return db.communityGenerationQueries.getAll().asFlow().mapToList(Dispatchers.IO)
    }

    /**
     * All groups are written in one transaction; an exception from any insert rolls back every row
     * of the batch.
     */
    override suspend fun insertAll(groups: List<AiGenerationDto>) {
        db.transaction {
            for (group in groups) {
                insert(group)
            }
        }
    }

    /**
     * This transaction nests inside the one from insertAll when called from there.
     */
    fun insert(generation: AiGenerationDto){
        db.transaction {
            // Each DTO field is copied directly, with upscale stored as isUpscaled.
            db.communityGenerationQueries.insert(
                id = generation.id,
                imageUrl = generation.imageUrl,
                thumbnailUrl = generation.thumbnailUrl,
                isUpscaled = generation.upscale,
                model = generation.model,
                generatedAt = generation.generatedAt,
                prompt = generation.prompt
            )
        }
    }

    /**
     * Removes every row from communityGenerationQueries.
     */
    override suspend fun deleteAll() {
        // Runs as a single delete statement outside a transaction; observing Flows then emit an
        // empty list.
        db.communityGenerationQueries.deleteAll()
    }

}
