/*
 * Persists AI generation results through SQLDelight queries on the shared SliderDatabase.
 * insertItem writes one network DTO inside its own transaction, and insertAll reuses it for each
 * item within an outer transaction. update rewrites a stored entity inside a transaction.
 * deleteAll and loadById each run a single statement without one. getAll exposes the table as a
 * Flow that runs its query again on Dispatchers.IO whenever the table changes.
 */
package app.wallpaper

import app.network.dto.AiGenerationDto
import app.wallpaper.data.SliderDatabase
import app.wallpaper.data.UserGenerationEntity
import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class UserAiGenerationDaoImpl(
    val db: SliderDatabase
) : UserAiGenerationDao {
    /**
     * Empties the generation table instead of reading it.
     */
    override suspend fun deleteAll() {
        db.userGenerationQueries.deleteAll()
    }

    /**
     * Null when the id matches no row.
     */
    override suspend fun loadById(id: String): UserGenerationEntity? {
        // executeAsOneOrNull throws when more than one row matches the id.
        return db.userGenerationQueries.getById(id).executeAsOneOrNull()
    }

    /**
     * Can be called alone for a single item. When called from insertAll, this transaction joins
     * the outer one, so nothing commits until the whole list is written.
     */
    fun insertItem(item: AiGenerationDto) {
        db.transaction {
            insertItemInTransaction(this@UserAiGenerationDaoImpl, item, this)
        }
    }

    /**
     * Each item runs its own transaction nested inside this one, so an exception from any item
     * rolls back the whole list.
     */
    override suspend fun insertAll(list: List<AiGenerationDto>) {
        db.transaction {
            insertAllInTransaction(list, this@UserAiGenerationDaoImpl, this)
        }
    }

    /**
     * Wraps the single update statement in a transaction, and the helper receives that open
     * transaction.
     */
    override suspend fun update(userGeneration: UserGenerationEntity) {
        db.transaction {
            updateInTransaction(this@UserAiGenerationDaoImpl, userGeneration, this)
        }
    }

    override fun getAll(): Flow<List<UserGenerationEntity>> {
        // Emits the current rows when collection starts and again after each change to the
        // generation table.
        return db.userGenerationQueries.getAll().asFlow().mapToList(Dispatchers.IO)
    }

    companion object

    {
        private fun insertItemInTransaction(
            store: UserAiGenerationDaoImpl, item: AiGenerationDto, transaction: TransactionWithoutReturn
        ) {
            // Values are positional and follow the insert statement's parameter order: id, image
            // url, thumbnail url, upscale flag, model, generation time, prompt.
            store.db.userGenerationQueries.insertUserGeneration(
                item.id,
                item.imageUrl,
                item.thumbnailUrl,
                item.upscale,
                item.model,
                item.generatedAt,
                item.prompt,
            )
        }


        private fun updateInTransaction(
            store: UserAiGenerationDaoImpl,
            userGeneration: UserGenerationEntity,
            transaction: TransactionWithoutReturn
        ) {


            // The id goes last, after the six column values, to follow the update statement's
            // parameter order. Every other column is overwritten from the entity, nulls included.
            store.db.userGenerationQueries.updateUserGeneration(
                userGeneration.imageUrl,
                userGeneration.thumbnailUrl,
                userGeneration.isUpscaled,
                userGeneration.model,
                userGeneration.generatedAt,
                userGeneration.prompt,
                userGeneration.id
            )

        }


        private fun insertAllInTransaction(
            list: List<AiGenerationDto>,
            store: UserAiGenerationDaoImpl,
            transaction: TransactionWithoutReturn
        ) {
            // Items are written in list order. An empty list opens and commits a transaction that
            // writes nothing.
            for (userGeneration in list) {
                store.insertItem(userGeneration)
            }
        }
    }


}
