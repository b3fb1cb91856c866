/*
 * Declares storage for favourites keyed by wallpaper id plus WallpaperType: an insert with a
 * timestamp, deletes of one row or all, point lookups, and Flows of the full list or of one item's
 * favourite state.
 */
package app.wallpaper

import app.wallpaper.data.FavouriteRecord
import kotlinx.coroutines.flow.Flow
import app.model.WallpaperType

/** The user's favourites (table UserFavourite), one row per wallpaper id and type. */
interface FavouriteDao {
    suspend fun deleteAll()

    fun getFavourite(id: String, type: WallpaperType): FavouriteRecord?

    suspend fun deleteFavourite(id: String, type: WallpaperType)

    fun observeAll(): Flow<List<FavouriteRecord>>

    fun observeIsFavourite(id: String, type: WallpaperType): Flow<Boolean>

    suspend fun insertFavourite(id: String, type: WallpaperType, timestamp: String)

    /**
     * Unlike the other methods here, this returns a List rather than a Flow.
     */
    fun getAll(): List<FavouriteRecord>
}
