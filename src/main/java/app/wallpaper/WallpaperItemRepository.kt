package app.wallpaper

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.model.WallpaperType
import app.network.dto.RemixGenerationDto
import app.wallpaper.data.SliderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class WallpaperItemRepository (
    private val db: SliderDatabase
) : QueueDao {

    override fun observeQueue(): Flow<List<Any>> {
        return db.queriesB.getChunked()
            .asFlow()
            .mapToList(Dispatchers.IO)

    }

    /**
     * Removes every row from queriesB.
     */
    override suspend fun load() {
        db.queriesB.deleteAll()
    }

    override fun getAll(): Flow<List<Any>> {
        return db.queriesB.getAll().asFlow().mapToList(Dispatchers.IO)
    }
    /**
     * The whole list is inserted in one transaction, and a failure on any item rolls back all of
     * them.
     */
    override suspend fun insertAll(wallpapers: List<RemixGenerationDto>) {
        db.transaction {
            for (wallpaper in wallpapers) {
                insert(wallpaper)
            }
        }
    }
    
    /**
     * outputs.first() throws on an empty outputs list. valueOf rejects unknown types, so only
     * valid constant names are stored. A null series or forYou stores null.
     */
    fun insert(wallpaper: RemixGenerationDto) {
        db.transaction {
            db.queriesB.insert(
                id = wallpaper.id,
                imageUrl = wallpaper.outputs.first().imageUrl,
                thumbUrl = wallpaper.thumbnailUrl,
                isUpscaled = wallpaper.outputs.first().upscale,
                wallpaperNumber = wallpaper.wallpaper.desktop.number,
                type = WallpaperType.valueOf(wallpaper.type).name,
                style = wallpaper.style,
                generationDate = wallpaper.generatedAt,
                generationSeriesId = wallpaper.wallpaper.series?.id,
                wallpaperForYouId = wallpaper.wallpaper.forYou?.wallpaperId,
            )
        }
    }
}
