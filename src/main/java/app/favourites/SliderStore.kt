/*
 * Caches the slider list in a Store5 store whose fetcher loads every slider and whose writer swaps
 * the table contents. Fetch errors reach the Store, while reader and writer errors are only
 * logged. The Store then goes on with an empty flow or a write that counts as successful.
 */
package app.favourites

import app.network.dto.WallpaperApi
import app.network.dto.SliderDto
import app.wallpaper.SliderDao
import app.wallpaper.data.SliderEntity
import kotlinx.coroutines.flow.emptyFlow
import logging.Logger
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder

class SliderStore(
    private val api: WallpaperApi,
    private val dao: SliderDao,
) {
    /** The one store callers share (`.store`); built on first use. */
    val store by lazy { buildPipeline() }

    /**
     * The key is never read, so every key fetches and reads the same slider list.
     */
    fun buildPipeline(): Store<Any, List<SliderEntity>> =
        StoreBuilder.from(
            fetcher =
                Fetcher.of {
                    try {
                        api.getSliders()
                    } catch (e: Exception) {
                        // A failed fetch is rethrown, so the store reports it and never hands it to the
                        // writer.
                        Logger.error("InnerSeriesProducts $e")
                        throw e
                    }
                },
            sourceOfTruth =
                SourceOfTruth.of(
                    reader = { key: Any ->
                        try {
                            // Only exceptions thrown by the getAll() call itself are caught.
                            // Errors raised later while the flow is collected pass through.
                            dao.getAll()
                        } catch (e: Exception) {
                            Logger.error("Slider Reader $e")
                            // An empty flow completes without emitting, so a reader failure shows
                            // up as no cached data rather than as an error.
                            emptyFlow()
                        }
                    },
                    writer = { key: Any, data: List<SliderDto> ->
                        try {
                            // The whole list is logged on every write, so each log line grows with
                            // the number of sliders.
                            Logger.info("Slider Writer $data")
                            // deleteAll() runs before insertAll() in the same try, so if it throws,
                            // nothing is inserted and the error is only logged.
                            dao.deleteAll()
                            dao.insertAll(data)
                        } catch (e: Exception) {
                            // The Store sees this write as successful, and rows removed by
                            // deleteAll before a failing insertAll are not restored here.
                            Logger.error("Slider Writer $e")
                        }
                    },
                    delete = { dao.deleteAll() },
                    deleteAll = { dao.deleteAll() },
                ),
        ).build()
}
