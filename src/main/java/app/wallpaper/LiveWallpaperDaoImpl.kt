/*
 * Implements LiveWallpaperDao over SQLDelight's liveWallpaper queries. insertAll wraps per-item
 * insert calls in one transaction, and each insert maps a DTO onto insertOrReplace through a
 * private transaction extension. Reads return either Flows that are re-queried on table changes,
 * with lists built on Dispatchers.IO, or one-shot results on the caller's thread.
 */
package app.wallpaper

import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.network.dto.LiveWallpaperDto
import app.wallpaper.data.LiveWallpaperEntity
import app.wallpaper.data.SliderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class LiveWallpaperDaoImpl(
    private val db: SliderDatabase
) : LiveWallpaperDao {
    override fun getAll(): Flow<List<LiveWallpaperEntity>> {
        return db.liveWallpaperQueries
            .getAll()
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    override fun observeChunked(): Flow<List<LiveWallpaperEntity>> {
        return db.liveWallpaperQueries.getAllChunked().asFlow().mapToList(Dispatchers.IO)
    }

    /**
     * Selects all.
     *
     */
    override suspend fun loadAll() = db.liveWallpaperQueries.getAll().executeAsList()

    /**
     * Null when the id matches no row.
     */
    suspend override fun loadById(id: String) =
        db.liveWallpaperQueries.getById(id).executeAsOneOrNull()

    override suspend fun insertAll(wallpapers: List<LiveWallpaperDto>) {
        // Each insert opens its own transaction, which nests here, so a failure rolls back every
        // wallpaper in the list.
        db.transaction {
            // An empty list inserts nothing.
            wallpapers.forEach {
                insert(it)
            }
        }
    }
    /**
     * Deletes
     * all live wallpapers.
     *
     */
    override suspend fun deleteAll() {
        // Clears the table, and open Flows then emit an empty list.
        db.liveWallpaperQueries
            .deleteAll()
    }

    /**
     * A standalone call commits a single row. When called inside insertAll, the transaction joins
     * the enclosing one.
     */
    fun insert(wallpaper: LiveWallpaperDto) {
        db.transaction {
            insertInTransaction(wallpaper)
        }
    }

    /**
     * Can only be called inside a transaction block; the DTO's trending field is stored as
     * trendingStage.
     */
    private fun TransactionWithoutReturn.insertInTransaction(entity: LiveWallpaperDto) = with(entity) {
        // Named arguments pair each column by name, so their order here does not matter.
        db.liveWallpaperQueries.insertOrReplace(
            id = id,
            created = created,
            video = video,
            lowResVideo = lowResVideo,
            thumbnail = thumbnail,
            title = title,
            isFree = isFree,
            trendingStage = trending
        )
    }
}
