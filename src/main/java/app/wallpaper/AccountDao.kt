package app.wallpaper

import app.network.dto.SeriesDto
import app.wallpaper.data.SeriesProduct
import kotlinx.coroutines.flow.Flow

/**
 * load and insertAll suspend; getAll returns a Flow instead.
 */
interface AccountDao {
    suspend fun load()

    suspend fun insertAll(series: List<SeriesDto>)

    fun getAll(): Flow<List<SeriesProduct>>
}
