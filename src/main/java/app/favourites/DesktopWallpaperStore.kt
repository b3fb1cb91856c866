/*
 * Serves desktop wallpapers through a Store5 pipeline keyed by WallpapersParam, with the local
 * desktop table as the source of truth. The fetcher calls one of three API endpoints, and the
 * writer clears the affected rows and inserts the new list. The reader observes a table slice
 * mapped to domain wallpapers. A chunked fetch also saves the server's total count in user
 * preferences, and the lazily built store is shared by all callers.
 */
package app.favourites

import logging.Logger
import app.network.dto.WallpaperApi
import preferences.UserPreferences
import app.wallpaper.DesktopWallpaperDao
import app.wallpaper.toDesktopWallpaper
import app.model.WallpaperDomain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder

class DesktopWallpaperStore(
    private val api: WallpaperApi,
    private val appStore: UserPreferences,
    private val desktopDao: DesktopWallpaperDao,
) {
    /** The one store callers share (`.store`); built on first use. */
    val store by lazy { buildPipeline() }

    fun buildPipeline(): Store<WallpapersParam, List<WallpaperDomain>> {
        return StoreBuilder
            .from(Fetcher.of { param: WallpapersParam ->
                try {
                    // The API calls run on the IO dispatcher.
                    withContext(Dispatchers.IO) {
                        // The chunked flag is checked before the id, so a chunked request ignores
                        // any tag and also stores the reported total count in preferences.
                        if (param.chunked) {
                            // The count is saved before the writer runs, so it stays updated even
                            // if the write later fails.
                            api.getLatestDesktopWallpapers().also { desktop ->
                                appStore.setDesktopWallpaperCount(desktop.totalCount)
                            }.wallpapers
                        } else if (!param.id.isNullOrEmpty()) {
                            api.getDesktopWallpapers(seriesProductId = param.id)
                        } else {
                            api.getDesktopWallpapers()
                        }
                    }
                } catch (e: Exception) {
                    // Any failure is logged and rethrown, so Store reports the error and the
                    // writer keeps the cached rows.
                    Logger.error("InnerDesktop $e")
                    throw e
                }
            }, SourceOfTruth.of(
                reader = loadDesktop,
                writer = { param, wallpapers ->
                    if (param.id == null) {
                        // A chunked fetch with a null id lands here, so storing the latest list
                        // first removes every desktop row, including rows loaded earlier by
                        // series.
                        desktopDao.deleteAll()
                    } else {
                        // An empty id is not null, so it goes to deleteBySeries, while the fetcher
                        // and reader treat it as absent.
                        desktopDao.deleteBySeries(param.id)
                    }
                    desktopDao.insertAll(wallpapers)
                },
                delete = { param ->
                    if (param.id == null) {
                        // delete makes the same choice of rows as the writer.
                        desktopDao.deleteAll()
                    } else {
                        desktopDao.deleteBySeries(param.id)
                    }
                },
                deleteAll = {
                    Logger.debug("Desktop deleteAll")
                    desktopDao.deleteAll()
                },
            )

            ).build()
    }

    /**
     * The reader must choose the same source as the fetch for each param: no id with chunked uses
     * observeChunked, no id otherwise uses getAll, and an id uses observeBySeries.
     */
    private val loadDesktop: (WallpapersParam) -> Flow<List<WallpaperDomain>> = { param ->
        Logger.debug("Desktop reader: $param")
        (if (param.id.isNullOrEmpty()) {
            if (param.chunked) {
                desktopDao.observeChunked()
            } else {
                desktopDao.getAll()
            }
        } else {
            // With both an id and chunked set, the fetcher loads the latest list but this reads
            // that series' rows.
            desktopDao.observeBySeries(param.id)
        }).map {
            it.map { wallpaper -> wallpaper.toDesktopWallpaper() }
        }
    }
}
