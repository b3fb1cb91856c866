package app.wallpaper

import app.network.dto.DesktopWallpaperDto
import app.wallpaper.data.DesktopWallpaper
import kotlinx.coroutines.flow.Flow

interface TagDao {
    suspend fun load()

    suspend fun loadByName(id: String): DesktopWallpaper?

    /**
     * Unlike the loaders, insertAll does not suspend and returns nothing to await.
     */
    fun insertAll(wallpapers: List<DesktopWallpaperDto>)

    suspend fun findByName(series: String)

    suspend fun loadAll(): List<DesktopWallpaper>

    fun observeTags(): Flow<List<DesktopWallpaper>>

    fun getAll(): Flow<List<DesktopWallpaper>>

    fun observeByName(series: String): Flow<List<DesktopWallpaper>>
}
