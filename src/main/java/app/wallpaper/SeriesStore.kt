package app.wallpaper

import app.model.WallpaperType
import app.network.dto.RemixGenerationDto
import app.wallpaper.data.SliderDatabase
import app.wallpaper.data.UserGeneratedRemixEntity
import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class SeriesStore(
    val db: SliderDatabase
) : EventDao {
    /**
     * Empties the remix table instead of reading it.
     */
    override suspend fun load() {
        db.userGeneratedRemixQueries.deleteAll()
    }

    override suspend fun loadByName(name: String): UserGeneratedRemixEntity? {
        return db.userGeneratedRemixQueries.getById(name).executeAsOneOrNull()
    }

    override suspend fun insertEvent(event: RemixGenerationDto) {
        this.insertOne(event)
    }

    /**
     * remixId goes last, after the nine column values, to follow the update statement's parameter
     * order.
     */
    override suspend fun updateEvent(event: UserGeneratedRemixEntity) {
        db.userGeneratedRemixQueries.update(
            event.imageUrl,
            event.thumbnailUrl,
            event.isUpscaled,
            event.originalWallpaperId,
            event.originalWallpaperType,
            event.styleUsed,
            event.generatedAt,
            event.serieswallpaper_id,
            event.foryouwallpaper_id,
            event.remixId
        )
    }

    override fun getAll(): Flow<List<UserGeneratedRemixEntity>> {
        return db.userGeneratedRemixQueries.getAll()
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    /**
     * Remixes are inserted one by one inside a single outer transaction, so an exception from any
     * remix rolls back the whole list.
     */
    override suspend fun insertAll(list: List<RemixGenerationDto>) {
        db.transaction {
            insertAllInTransaction(list, this@SeriesStore, this)

        }
    }


    fun insertOne(remix: RemixGenerationDto) {
        db.transaction {
            insertInTransaction(this@SeriesStore, remix, this)
        }
    }

    companion object {
        private fun insertInTransaction(
            store: SeriesStore, remix: RemixGenerationDto, transaction: TransactionWithoutReturn
        ) {
            // Only the first output is stored, and an empty output list makes first() throw. The
            // type string must name a WallpaperType constant or valueOf throws, so the column only
            // ever holds constant names. The series and forYou ids stay null when that part of the
            // wallpaper is absent.
            store.db.userGeneratedRemixQueries.insert(
                remix.id,
                remix.output.first().imageUrl,
                remix.thumbnailUrl,
                remix.output.first().upscale,
                remix.wallpaper.original.id,
                WallpaperType.valueOf(remix.type).name,
                remix.style,
                remix.generatedAt,
                remix.wallpaper.series?.id,
                remix.wallpaper.forYou?.id,
            )
        }

        private fun insertAllInTransaction(
            list: List<RemixGenerationDto>,
            store: SeriesStore,
            transaction: TransactionWithoutReturn
        ) {
            for (remix in list) {
                store.insertOne(remix)
            }
        }
    }
}
