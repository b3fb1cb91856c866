package app.wallpaper

import app.network.dto.SearchWallpaperDto
import app.wallpaper.data.CommonWallpaper
import kotlinx.coroutines.flow.Flow
import app.model.WallpaperType

interface TaskDao {
    suspend fun load()

    fun deleteAll(wallpapers: List<SearchWallpaperDto>)

    fun observeByName(query: String): Flow<List<CommonWallpaper>>

    /**
     * Filters by WallpaperType, while the other lookups go by name.
     */
    suspend fun loadByFilter(type: WallpaperType): List<CommonWallpaper>
}
