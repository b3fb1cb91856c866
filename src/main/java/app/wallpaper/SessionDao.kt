package app.wallpaper

import app.network.dto.SliderDto
import app.wallpaper.data.SliderEntity
import kotlinx.coroutines.flow.Flow

/**
 * load and insertAll suspend; getAll returns a Flow instead.
 */
interface SessionDao {
    suspend fun load()

    suspend fun insertAll(list: List<SliderDto>)

    fun getAll(): Flow<List<SliderEntity>>
}
