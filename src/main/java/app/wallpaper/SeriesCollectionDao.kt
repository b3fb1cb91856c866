/*
 * Declares storage for series collections: delete all, batch insert from DTOs, and a Flow of every
 * row.
 */
package app.wallpaper

import app.network.dto.SeriesDto
import app.wallpaper.data.SeriesProduct
import kotlinx.coroutines.flow.Flow

/** The series collections (table SeriesProduct). */
interface SeriesCollectionDao {
    suspend fun deleteAll()

    suspend fun insertAll(series: List<SeriesDto>)

    fun getAll(): Flow<List<SeriesProduct>>
}
