package app.wallpaper

import app.network.dto.LiveWallpaperDto
import app.wallpaper.data.LiveWallpaperEntity
import kotlinx.coroutines.flow.Flow

interface ConfigDao {
    suspend fun load()

    /**
     * loadByKey and loadAll suspend; observeConfig and getAll return Flows.
     */
    suspend fun loadByKey(key: String): LiveWallpaperEntity?

    suspend fun insertAll(configs: List<LiveWallpaperDto>)

    suspend fun loadAll(): List<LiveWallpaperEntity>

    fun observeConfig(): Flow<List<LiveWallpaperEntity>>

    fun getAll(): Flow<List<LiveWallpaperEntity>>
}
