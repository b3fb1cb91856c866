package app.wallpaper

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.network.dto.AiGenerationDto
import app.wallpaper.data.SliderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class WallpaperSeriesRepository (
    private val db: SliderDatabase
) : GroupDao {

    override fun observeGroups(): Flow<List<Any>> {
        return db.queriesI.getChunked().asFlow().mapToList(Dispatchers.IO)
    }

    override fun getAll(): Flow<List<Any>> {
        return db.queriesI.getAll().asFlow().mapToList(Dispatchers.IO)
    }

    /**
     * All groups are written in one transaction, and one failing insert rolls back the whole list.
     */
    override suspend fun insertGroups(groups: List<AiGenerationDto>) {
        db.transaction {
            for (group in groups) {
                insert(group)
            }
        }
    }

    /**
     * This transaction nests inside the one from insertGroups when called from there.
     */
    fun insert(generation: AiGenerationDto){
        db.transaction {
            db.queriesI.insert(
                id = generation.id,
                name = generation.name,
                content = generation.content,
                isMarked = generation.isMarked,
                isAe = generation.isAe,
                remixFeature = generation.remixFeature,
                timestamp = generation.timestamp
            )
        }
    }

    /**
     * Removes every row from queriesI.
     */
    override suspend fun load() {
        db.queriesI.deleteAll()
    }

}
