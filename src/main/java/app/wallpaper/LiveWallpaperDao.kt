/*
 * Declares storage for live wallpapers: bulk delete and insert, one-shot loads by id or in full,
 * and Flows of all rows or a capped chunk.
 */
package app.wallpaper

import app.network.dto.LiveWallpaperDto
import app.wallpaper.data.LiveWallpaperEntity
import kotlinx.coroutines.flow.Flow

/** The live wallpapers (table LiveWallpaperEntity). */
interface LiveWallpaperDao {
    suspend fun deleteAll()

    suspend fun loadById(id: String): LiveWallpaperEntity?

    suspend fun insertAll(wallpapers: List<LiveWallpaperDto>)

    suspend fun loadAll(): List<LiveWallpaperEntity>

    /** The 15 newest live wallpapers. */
    fun observeChunked(): Flow<List<LiveWallpaperEntity>>

    fun getAll(): Flow<List<LiveWallpaperEntity>>
}
