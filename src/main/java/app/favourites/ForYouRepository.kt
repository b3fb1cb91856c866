/*
 * Builds a Store5 store that fetches "for you" wallpapers from the API, caches the DTOs through
 * the DAO and serves them back as domain wallpapers. The fetcher picks its API call by
 * param.chunked. The source of truth writes DTO lists into the DAO, and its reader maps the DAO
 * rows through toWallpaper. Writing and deleting are scoped by param.id: null clears every row,
 * otherwise only that category is cleared.
 */
package app.favourites

import logging.Logger
import app.network.dto.WallpaperApi
import preferences.UserPreferences
import app.wallpaper.ForYouWallpaperDao
import app.model.WallpaperDomain as Wallpaper
import app.wallpaper.toWallpaper
import app.network.dto.ForYouWallpaperDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder

class ForYouRepository(
    private val api: WallpaperApi,
    private val appStore: UserPreferences,
    private val forYouDao: ForYouWallpaperDao,
) {
    /** The one store callers share (`.store`); built on first use. */
    val store by lazy { buildStore() }


    private fun observeWallpapers(param: WallpapersParam): Flow<List<Wallpaper>> {
        // An id takes precedence over chunked, so a param with both set reads by category even
        // when the fetcher made the chunked call.
        val flow = if (param.id != null) {
            forYouDao.observeByCategory(param.id)
        } else if (param.chunked) {
            Logger.info("Getting Chunked")
            forYouDao.observeChunked()
        } else {
            Logger.info("Getting All")
            forYouDao.getAll()
        }
        return flow.map { list ->
            list.map { it.toWallpaper() }
        }
    }

    /**
     * Each call builds a new store, while the lazy store property keeps one shared instance.
     */
    fun buildStore(): Store<WallpapersParam, List<Wallpaper>> {
        val fetcher: Fetcher<WallpapersParam, List<ForYouWallpaperDto>> = Fetcher.of { param: WallpapersParam ->
            try {
                withContext(Dispatchers.IO) {
                    // Neither API call receives param.id, so a category request still fetches the
                    // unfiltered list.
                    when (param.chunked) {
                        false -> api.getForYouWallpapers()
                        true -> {
                            // The chunked response also carries the total count, which is kept in the app store
                            val response = api.getLatestForYouWallpapers()
                            appStore.setForYouWallpaperCount(response.totalCount)
                            response.wallpapers
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure is logged and rethrown; Store reports it rather than pass it on as a
                // normal response.
                Logger.error("InnerForYou $e")
                throw e
            }
        }

        val sourceOfTruth: SourceOfTruth<WallpapersParam, List<ForYouWallpaperDto>, List<Wallpaper>> = SourceOfTruth.of(
            reader = { param: WallpapersParam ->
                observeWallpapers(param)
            },
            writer = { param: WallpapersParam, data: List<ForYouWallpaperDto> ->
                if (param.id == null) {
                    // Clearing before inserting makes the cache hold only the latest response, not
                    // stale rows mixed with new ones.
                    forYouDao.deleteAll()
                } else {
                    forYouDao.deleteByCategory(param.id)
                }
                forYouDao.insertAll(data)
            },
            delete = { param: WallpapersParam ->
                if (param.id == null) {
                    forYouDao.deleteAll()
                } else {
                    forYouDao.deleteByCategory(param.id)
                }
            },
            deleteAll = {
                Logger.debug("ForYou deleteAll")
                forYouDao.deleteAll()
            }
        )

        // Store serves reads from the source of truth and refreshes it through the fetcher, so
        // callers always receive the mapped domain list.
        return StoreBuilder.from(
            fetcher = fetcher,
            sourceOfTruth = sourceOfTruth,
        ).build()
    }
}
