package app.wallpaper

import kotlinx.coroutines.flow.Flow
import app.network.dto.ForYouWallpaperDto
import app.wallpaper.data.ForYouWallpaperEntity

interface SettingsDao {
    suspend fun load()

    suspend fun loadByKey(key: String): ForYouWallpaperEntity?

    fun deleteAll(wallpapers: List<ForYouWallpaperDto>)

    suspend fun findByKey(id: String)

    fun observeSettings(): Flow<List<ForYouWallpaperEntity>>

    fun observeByKey(id: String): Flow<List<ForYouWallpaperEntity>>

    fun getAll(): Flow<List<ForYouWallpaperEntity>>

    fun observeCount(): Flow<List<ForYouWallpaperEntity>>

    fun observeByName(category: String): Flow<List<ForYouWallpaperEntity>>

    /**
     * insert takes the network DTO directly and returns nothing; lookups go by key or name.
     */
    fun insert(wallpaper: ForYouWallpaperDto)
}
