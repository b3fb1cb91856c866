/*
 * Serves series wallpapers through a Store5 pipeline keyed by WallpapersParam, with the local
 * series table as the source of truth. The fetcher picks the latest, per-series or full list from
 * the API, and the writer clears the affected rows before inserting. The reader observes a
 * matching table slice mapped with SeriesWallpaperMapper. A chunked fetch also stores the server's
 * total count in user preferences, and the lazily built store is the one instance callers share.
 */
package app.favourites

import app.network.dto.WallpaperApi
import app.wallpaper.SeriesWallpaperMapper
import app.wallpaper.SeriesWallpaperDao
import app.network.dto.SeriesWallpaperDto
import app.model.WallpaperDomain as WallpaperItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import logging.Logger
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import preferences.UserPreferences

class SeriesWallpaperStore(
    private val api: WallpaperApi,
    private val appStore: UserPreferences,
    private val seriesDao: SeriesWallpaperDao,
) {
    /** The one store callers share (`.store`); built on first use. */
    val store by lazy { buildPipeline() }

    fun buildPipeline(): Store<WallpapersParam, List<WallpaperItem>> =
        StoreBuilder.from(
            fetcher =
                Fetcher.of { key: WallpapersParam ->
                    try {
                        // All three branches make network calls, so they run on the IO dispatcher.
                        withContext(Dispatchers.IO) {
                            when {
                                // The chunked flag is checked before the id, so a chunked key
                                // ignores any id it carries.
                                key.chunked -> {
                                    // The response carries both the list and a total count, and
                                    // only the list goes on to the writer.
                                    val data = api.getLatestSeriesWallpapers()
                                    // The total count is saved as a side effect before the list is
                                    // returned to the store.
                                    appStore.setSeriesWallpaperCount(data.totalCount)
                                    // When the chunked key has a null id, the writer clears the
                                    // whole table and keeps only this latest list.
                                    data.wallpapers
                                }
                                // A series fetch returns only that series' wallpapers, and the
                                // writer then swaps them in for that series' old rows.
                                !key.id.isNullOrEmpty() -> api.getSeriesWallpapers(seriesProductId = key.id)
                                else -> api.getSeriesWallpapers()
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure is logged and rethrown, so the store gets an error and the
                        // writer keeps the cached rows.
                        Logger.error("InnerSeries $e")
                        throw e
                    }
                },
            sourceOfTruth =
                SourceOfTruth.of(
                    reader = { key: WallpapersParam ->
                        Logger.debug("Series reader: $key")
                        when {
                            // Here the id is checked before the chunked flag, the reverse of the
                            // fetcher's order.
                            !key.id.isNullOrEmpty() -> seriesDao.observeBySeries(key.id).map { list -> list.map { e -> SeriesWallpaperMapper.toDomain(e) } }
                            // Example: a key with chunked true and id "abc" is fetched through
                            // getLatestSeriesWallpapers but read through observeBySeries("abc"),
                            // so this branch serves only keys without an id.
                            key.chunked -> seriesDao.observeChunked().map { list -> list.map { e -> SeriesWallpaperMapper.toDomain(e) } }
                            else -> seriesDao.getAll().map { list -> list.map { e -> SeriesWallpaperMapper.toDomain(e) } }
                        }
                    },
                    writer = { key: WallpapersParam, data: List<SeriesWallpaperDto> ->
                        if (key.id == null) {
                            // The writer and delete test only for null, so an empty id takes the
                            // deleteBySeries path, while the fetcher and reader treat an empty id as
                            // absent.
                            seriesDao.deleteAll()
                        } else {
                            // Example: id "abc" removes just that series' rows before the insert,
                            // so rows of other series stay cached.
                            seriesDao.deleteBySeries(key.id)
                        }
                        seriesDao.insertAll(data)
                    },
                    delete = { key: WallpapersParam ->
                        if (key.id == null) {
                            // delete makes the same null-only choice as the writer.
                            seriesDao.deleteAll()
                        } else {
                            seriesDao.deleteBySeries(key.id)
                        }
                    },
                    deleteAll = {
                        Logger.debug("Series deleteAll")
                        seriesDao.deleteAll()
                    },
                ),
        ).build()
}
