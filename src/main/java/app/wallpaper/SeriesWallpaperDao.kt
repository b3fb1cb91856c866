/*
 * Declares storage for series wallpapers: single and batch inserts from DTOs, deletes in full or
 * by series, one-shot loads by id, by series or in full, and Flows of main wallpapers, a capped
 * chunk, one id, one series or the non-main variants.
 */
package app.wallpaper

import kotlinx.coroutines.flow.Flow
import app.network.dto.SeriesWallpaperDto
import app.wallpaper.data.SeriesEntity

/** The series wallpapers (table SeriesEntity). */
interface SeriesWallpaperDao {
    suspend fun deleteAll()

    suspend fun loadById(id: String): SeriesEntity?

    fun insertAll(wallpapers: List<SeriesWallpaperDto>)

    suspend fun deleteBySeries(series: String)

    /** Every row, main and variant, newest first. */
    suspend fun loadAll(): List<SeriesEntity>

    /** The 15 newest main wallpapers. */
    fun observeChunked(): Flow<List<SeriesEntity>>

    /**
     * Returns a list, so a missing id emits an empty one.
     */
    fun observeById(id: String): Flow<List<SeriesEntity>>

    /** Every main wallpaper, newest first. */
    fun getAll(): Flow<List<SeriesEntity>>

    fun observeBySeries(series: String): Flow<List<SeriesEntity>>

    fun observeNonMainVariants(): Flow<List<SeriesEntity>>

    suspend fun loadBySeries(series: String): List<SeriesEntity>

    fun insert(wallpaper: SeriesWallpaperDto)
}
