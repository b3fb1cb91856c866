package app.wallpaper

import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.network.dto.SeriesDto
import app.wallpaper.data.SliderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class TagRepository(
    private val db: SliderDatabase
) : AccountDao {

    /**
     * This reads through the observeAll query and re-emits the full list on Dispatchers.IO after
     * every change to the table.
     */
    override fun getAll(): Flow<*> {
        return db.seriesQueries.observeAll().asFlow().mapToList(
            Dispatchers.IO
        )
    }

    /**
     * Deletes
     * all series.
     *
     */
    override suspend fun load() {
        db.seriesQueries.clear()
    }




    override suspend fun insertAll(series: List<SeriesDto>) {
        // Nested per-row transactions join this one, so the batch is all-or-nothing.
        db.transaction {
            series.forEach {
                insert(it)
            }
        }
    }

    fun insert(series: SeriesDto) {
        db.transaction {
            insertInTransaction(series)
        }
    }

    /**
     * isHighlight is stored as addedToHighlight, and totalWallpapers is widened to Long.
     */
    private fun TransactionWithoutReturn.insertInTransaction(series: SeriesDto) = with(series) {
        db.seriesQueries.insert(
            productId =productId,
            name = name,
            description = description,
            image = image,
            seriesId = seriesId,
            addedToHighlight = isHighlight,
            created = created,
            totalWallpapers = totalWallpapers.toLong(),
            isNew = isNew
        )
    }
}
