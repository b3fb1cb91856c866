/*
 * Implements SeriesCollectionDao over SQLDelight's seriesProduct queries. insertAll nests one
 * transaction per DTO inside an outer one, and each maps the DTO onto the insert query through a
 * private transaction extension. getAll exposes the table as a Flow that re-emits after each
 * change.
 */
package app.wallpaper

import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.network.dto.SeriesDto
import app.wallpaper.data.SeriesProduct
import app.wallpaper.data.SliderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class SeriesCollectionDaoImpl(
    private val db: SliderDatabase
) : SeriesCollectionDao {

    /**
     * This reads through the getAll query and re-emits the full list on Dispatchers.IO after
     * every change to the table.
     */
    override fun getAll(): Flow<List<SeriesProduct>> {
        return db.seriesProductQueries.getAll().asFlow().mapToList(
            Dispatchers.IO
        )
    }

    /**
     * Deletes
     * all series.
     *
     */
    override suspend fun deleteAll() {
        // Open getAll Flows re-emit with an empty list after this.
        db.seriesProductQueries.deleteAll()
    }




    override suspend fun insertAll(series: List<SeriesDto>) {
        // Nested per-row transactions join this one, so the batch is all-or-nothing.
        db.transaction {
            // An empty list inserts nothing and commits an empty transaction.
            series.forEach {
                insert(it)
            }
        }
    }

    /**
     * Called on its own, this commits one series; inside insertAll it joins the outer transaction.
     */
    fun insert(series: SeriesDto) {
        db.transaction {
            insertInTransaction(series)
        }
    }

    /**
     * totalWallpapers is widened to Long.
     */
    private fun TransactionWithoutReturn.insertInTransaction(series: SeriesDto) = with(series) {
        db.seriesProductQueries.insert(
            productId =productId,
            name = name,
            description = description,
            imageUrl = imageUrl,
            id = id,
            highlight = highlight,
            created = created,
            totalWallpapers = totalWallpapers.toLong(),
            new = new
        )
    }
}
