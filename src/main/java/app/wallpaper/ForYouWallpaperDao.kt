/*
 * Declares storage for for-you wallpapers: single and batch inserts from network DTOs, deletes in
 * full or by category, a one-shot load by id, and Flows of main wallpapers, a capped chunk, one
 * id, one category or the non-main variants.
 */
package app.wallpaper

import kotlinx.coroutines.flow.Flow
import app.network.dto.ForYouWallpaperDto
import app.wallpaper.data.ForYouWallpaperEntity

/** The for-you wallpapers (table ForYouWallpaperEntity). */
interface ForYouWallpaperDao {
    suspend fun deleteAll()

    suspend fun loadById(id: String): ForYouWallpaperEntity?

    fun insertAll(wallpapers: List<ForYouWallpaperDto>)

    suspend fun deleteByCategory(category: String)

    /** The 15 newest main wallpapers. */
    fun observeChunked(): Flow<List<ForYouWallpaperEntity>>

    /**
     * Returns a list rather than a nullable row, so a missing id emits an empty list.
     */
    fun observeById(id: String): Flow<List<ForYouWallpaperEntity>>

    /** Every main wallpaper, newest first. */
    fun getAll(): Flow<List<ForYouWallpaperEntity>>

    fun observeNonMainVariants(): Flow<List<ForYouWallpaperEntity>>

    /** Main wallpapers whose category contains [category]. */
    fun observeByCategory(category: String): Flow<List<ForYouWallpaperEntity>>

    /**
     * insert takes the network DTO directly and returns nothing; lookups go by key or name.
     */
    fun insert(wallpaper: ForYouWallpaperDto)
}
