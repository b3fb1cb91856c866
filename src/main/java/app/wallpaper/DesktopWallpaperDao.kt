/*
 * Declares storage for desktop wallpapers: bulk and per-series deletes, a batch insert from DTOs,
 * one-shot loads by id or in full, and observable reads of all rows, a chunk or one series.
 */
package app.wallpaper

import app.network.dto.DesktopWallpaperDto
import app.wallpaper.data.DesktopWallpaper
import kotlinx.coroutines.flow.Flow

/** The desktop wallpapers (table DesktopWallpaper). */
interface DesktopWallpaperDao {
    suspend fun deleteAll()

    suspend fun loadById(id: String): DesktopWallpaper?

    fun insertAll(wallpapers: List<DesktopWallpaperDto>)

    suspend fun deleteBySeries(series: String)

    suspend fun loadAll(): List<DesktopWallpaper>

    fun observeChunked(): Flow<List<DesktopWallpaper>>

    fun getAll(): Flow<List<DesktopWallpaper>>

    fun observeBySeries(series: String): Flow<List<DesktopWallpaper>>
}
