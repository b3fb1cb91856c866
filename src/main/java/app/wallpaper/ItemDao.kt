package app.wallpaper

import kotlinx.coroutines.flow.Flow
import app.network.dto.SeriesWallpaperDto
import app.wallpaper.data.SeriesEntity

/**
 * Suspending calls return their value directly. Observe and get calls return a Flow. deleteAll and
 * insert are plain calls that do not suspend.
 */
interface ItemDao {
    suspend fun load()

    suspend fun loadByName(name: String): SeriesEntity?

    fun deleteAll(wallpapers: List<SeriesWallpaperDto>)

    suspend fun findByName(name: String)

    suspend fun loadAll(): List<SeriesEntity>

    fun observeAll(): Flow<List<SeriesEntity>>

    fun observeByName(id: String): Flow<List<SeriesEntity>>

    fun getAll(): Flow<List<SeriesEntity>>

    fun observeByKey(series: String): Flow<List<SeriesEntity>>

    fun observeCount(): Flow<List<SeriesEntity>>

    suspend fun loadByKey(series: String): List<SeriesEntity>

    fun insert(wallpaper: SeriesWallpaperDto)
}
