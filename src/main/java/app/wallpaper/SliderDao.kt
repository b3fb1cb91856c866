/*
 * Declares the slider store: a suspend bulk clear, a suspend bulk insert of network sliders, and a
 * Flow of stored rows for observers.
 */
package app.wallpaper

import app.network.dto.SliderDto
import app.wallpaper.data.SliderEntity
import kotlinx.coroutines.flow.Flow

/** The home slider (table SliderEntity). */
interface SliderDao {
    suspend fun deleteAll()

    suspend fun insertAll(list: List<SliderDto>)

    fun getAll(): Flow<List<SliderEntity>>
}
