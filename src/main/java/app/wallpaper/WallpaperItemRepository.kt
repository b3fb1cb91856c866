/*
 * Stores and reads community remix rows through SQLDelight queries. Network RemixGenerationDto
 * items are flattened into rows inside transactions. Reads come back as Flows that re-emit the
 * full list on each table change, mapped on the IO dispatcher.
 */
package app.wallpaper

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.model.WallpaperType
import app.network.dto.RemixGenerationDto
import app.wallpaper.data.CommunityGeneratedRemixEntity
import app.wallpaper.data.SliderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class WallpaperItemRepository (
    private val db: SliderDatabase
) : CommunityGeneratedRemixDao {

    /**
     * Emits the getChunked result, then emits again each time the table changes; what the chunk
     * holds is set by that query.
     */
    override fun observeChunked(): Flow<List<CommunityGeneratedRemixEntity>> {
        return db.communityGeneratedRemixEntityQueries.getChunked()
            .asFlow()
            .mapToList(Dispatchers.IO)

    }

    /**
     * Removes every row from communityGeneratedRemixEntityQueries.
     */
    override suspend fun deleteAll() {
        db.communityGeneratedRemixEntityQueries.deleteAll()
    }

    override fun getAll(): Flow<List<CommunityGeneratedRemixEntity>> {
        return db.communityGeneratedRemixEntityQueries.getAll().asFlow().mapToList(Dispatchers.IO)
    }
    override suspend fun insertAll(wallpapers: List<RemixGenerationDto>) {
        // The outer transaction joins each insert's nested one, so one failing item, such as a
        // remix with an empty output list, rolls back the whole batch.
        db.transaction {
            for (wallpaper in wallpapers) {
                insert(wallpaper)
            }
        }
    }
    
    /**
     * output.first() throws on an empty output list. valueOf rejects unknown types, so only
     * valid constant names are stored. A null series or forYou stores null.
     */
    fun insert(wallpaper: RemixGenerationDto) {
        db.transaction {
            // Only the first output entry supplies imageUrl and upscale; any later outputs are not
            // stored.
            db.communityGeneratedRemixEntityQueries.insert(
                remixId = wallpaper.id,
                imageUrl = wallpaper.output.first().imageUrl,
                thumbnailUrl = wallpaper.thumbnailUrl,
                isUpscaled = wallpaper.output.first().upscale,
                originalWallpaperId = wallpaper.wallpaper.original.id,
                originalWallpaperType = WallpaperType.valueOf(wallpaper.type).name,
                styleUsed = wallpaper.style,
                generatedAt = wallpaper.generatedAt,
                seriesWallpaperId = wallpaper.wallpaper.series?.id,
                forYouWallpaperId = wallpaper.wallpaper.forYou?.id,
            )
        }
    }
}
