/*
 * Caches the series collections through a Store5 store in which every key shares one table. Each
 * successful fetch replaces the whole table with the new list. A failed fetch is logged and
 * rethrown, which leaves the cached rows for the reader, and the reader observes the table
 * directly.
 */
package app.favourites

import app.network.dto.SeriesDto
import app.network.dto.WallpaperApi
import app.wallpaper.SeriesCollectionDao
import app.wallpaper.data.SeriesProduct
import logging.Logger
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder

/** The series collections (`series/collections/all/v2`) cached in the SeriesProduct table; the key is never read. */
class SeriesCollectionStore(
    private val api: WallpaperApi,
    private val dao: SeriesCollectionDao,
) {
    val store by lazy { buildPipeline() }

    fun buildPipeline(): Store<Any, List<SeriesProduct>> =
        StoreBuilder.from(
            fetcher = Fetcher.of { _: Any ->
                try {
                    api.getSeriesCollections()
                } catch (e: Exception) {
                    Logger.error("InnerSeriesCollections $e")
                    // Rethrowing reports the error through the Store instead of passing anything
                    // to the writer.
                    throw e
                }
            },
            sourceOfTruth = SourceOfTruth.of(
                reader = { _: Any -> dao.getAll() },
                writer = { _: Any, data: List<SeriesDto> ->
                    dao.deleteAll()
                    dao.insertAll(data)
                },
                delete = { _: Any -> dao.deleteAll() },
                deleteAll = { dao.deleteAll() },
            ),
        ).build()
}
