/*
 * Declares the storage contract for the searchable wallpaper table: bulk replace through deleteAll
 * and insertAll, a live search Flow, and a one-shot type filter.
 */
package app.wallpaper

import app.network.dto.SearchWallpaperDto
import app.wallpaper.data.CommonWallpaper
import kotlinx.coroutines.flow.Flow
import app.model.WallpaperType

/** Every wallpaper that search looks through (table CommonWallpaper), keyed "id/type". */
interface CommonWallpaperDao {
    suspend fun deleteAll()

    /**
     * Not suspend, so it runs on the caller's thread.
     */
    fun insertAll(wallpapers: List<SearchWallpaperDto>)

    /** Rows whose number, tags, author, type or category contain [query]; every row when it is empty. */
    fun observeSearch(query: String): Flow<List<CommonWallpaper>>

    /**
     * Filters by WallpaperType, while the other lookups go by name.
     */
    suspend fun loadByFilter(type: WallpaperType): List<CommonWallpaper>
}
