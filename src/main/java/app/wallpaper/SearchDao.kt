package app.wallpaper

import app.wallpaper.data.FavouriteRecord
import kotlinx.coroutines.flow.Flow
import app.model.WallpaperType

interface SearchDao {
    suspend fun load()

    /**
     * Returns the record directly without suspending; searchAll is the suspending form.
     */
    fun searchFirst(id: String, type: WallpaperType): FavouriteRecord?

    suspend fun searchAll(id: String, type: WallpaperType)

    fun observeSearch(): Flow<List<FavouriteRecord>>

    fun observeMatches(id: String, type: WallpaperType): Flow<Boolean>

    suspend fun replaceMatches(keyword: String, type: WallpaperType, timestamp: String)

    /**
     * Unlike the other methods here, this returns a List rather than a Flow.
     */
    fun getAll(): List<FavouriteRecord>
}
