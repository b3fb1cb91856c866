/*
 * Persists remixes through SQLDelight on the shared SliderDatabase, flattening each network remix
 * into one row. A row holds the first output's image and upscale flag, the original wallpaper's id
 * and type, the style and time, and the ids of any linked series or for-you wallpaper. insert and
 * insertAll both go through insertOne, which wraps one row in a transaction. update, deleteAll and
 * loadById each issue one statement, and getAll exposes the table as a Flow.
 */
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

class UserRemixGenerationDaoImpl(
    val db: SliderDatabase
) : UserRemixGenerationDao {
    /**
     * Empties the remix table instead of reading it.
     */
    override suspend fun deleteAll() {
        db.userGeneratedRemixQueries.deleteAll()
    }

    override suspend fun loadById(id: String): UserGeneratedRemixEntity? {
        // Null when no remix has this id. executeAsOneOrNull throws if more than one row matches.
        return db.userGeneratedRemixQueries.getById(id).executeAsOneOrNull()
    }

    /**
     * Delegates to insertOne, so a single insert also gets its own transaction.
     */
    override suspend fun insert(remix: RemixGenerationDto) {
        this.insertOne(remix)
    }

    /**
     * remixId goes last, after the nine column values, to follow the update statement's parameter
     * order.
     */
    override suspend fun update(remix: UserGeneratedRemixEntity) {
        // Runs without a transaction of its own. Every listed column is overwritten from the
        // entity, nulls included.
        db.userGeneratedRemixQueries.update(
            remix.imageUrl,
            remix.thumbnailUrl,
            remix.isUpscaled,
            remix.originalWallpaperId,
            remix.originalWallpaperType,
            remix.styleUsed,
            remix.generatedAt,
            remix.serieswallpaper_id,
            remix.foryouwallpaper_id,
            remix.remixId
        )
    }

    override fun getAll(): Flow<List<UserGeneratedRemixEntity>> {
        // Emits the current rows when collection starts and again after each change to the remix
        // table, with the query run on Dispatchers.IO.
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
            insertAllInTransaction(list, this@UserRemixGenerationDaoImpl, this)

        }
    }


    /**
     * When called from insertAll, this transaction joins the outer one, so its row commits only
     * when the whole list does.
     */
    fun insertOne(remix: RemixGenerationDto) {
        db.transaction {
            insertInTransaction(this@UserRemixGenerationDaoImpl, remix, this)
        }
    }

    companion object {
        /**
         * The thumbnail comes from the remix itself, while the image url and the upscale flag come
         * from its first output.
         */
        private fun insertInTransaction(
            store: UserRemixGenerationDaoImpl, remix: RemixGenerationDto, transaction: TransactionWithoutReturn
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
            store: UserRemixGenerationDaoImpl,
            transaction: TransactionWithoutReturn
        ) {
            // Remixes are written in list order. An empty list writes nothing.
            for (remix in list) {
                store.insertOne(remix)
            }
        }
    }
}
