package app.wallpaper

import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.network.dto.LiveWallpaperDto
import app.wallpaper.data.LiveWallpaperEntity
import app.wallpaper.data.SliderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class CategoryRepository(
    private val db: SliderDatabase
) : ConfigDao {
    override fun getAll(): Flow<List<LiveWallpaperEntity>> {
        return db.liveWallpaperQueries
            .getAll()
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    override fun observeConfig(): Flow<List<LiveWallpaperEntity>> {
        return db.liveWallpaperQueries.getAllChunked().asFlow().mapToList(Dispatchers.IO)
    }

    /**
     * Selects all.
     *
     */
    override suspend fun loadAll() = db.liveWallpaperQueries.getAll().executeAsList()

    /**
     * Null when the key matches no row.
     */
    suspend override fun loadByKey(key: String) =
        db.liveWallpaperQueries.getById(key).executeAsOneOrNull()

    override suspend fun insertAll(configs: List<LiveWallpaperDto>) {
        // Each insert opens its own transaction, which nests here, so a failure rolls back every
        // config in the list.
        db.transaction {
            configs.forEach {
                insert(it)
            }
        }
    }
    /**
     * Deletes
     * all live wallpapers.
     *
     */
    override suspend fun load() {
        db.liveWallpaperQueries
            .deleteAll()
    }

    /**
     * A standalone call commits a single row. When called inside insertAll, the transaction joins
     * the enclosing one.
     */
    fun insert(config: LiveWallpaperDto) {
        db.transaction {
            insertInTransaction(config)
        }
    }

    private fun TransactionWithoutReturn.insertInTransaction(entity: LiveWallpaperDto) = with(entity) {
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
