package app.favourites

import app.model.WallpaperDomain as LiveWallpaper
import app.wallpaper.data.LiveWallpaperEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.network.dto.WallpaperApi
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import preferences.UserPreferences
import app.wallpaper.LiveWallpaperDao
import app.wallpaper.LiveWallpaperMapper

/**
 * Builds Stores that fetch live wallpapers from the API and keep them in LiveWallpaperDao, keyed by
 * WallpapersParam.
 */
class LiveWallpaperRepository(
    private val api: WallpaperApi,
    private val appStore: UserPreferences,
    private val liveWallpaperDao: LiveWallpaperDao

) {
    /** The one store callers share (`.store`); built on first use. */
    val store by lazy { buildStore() }


    /**
     * Each call builds a separate Store with its own in-memory state.
     */
    fun buildStore(): Store<WallpapersParam, List<LiveWallpaper>> {
        return StoreBuilder.from(
            fetcher = Fetcher.of { key: WallpapersParam ->
                try {
                    // The count request runs on every fetch, so its total is saved even for
                    // non-chunked keys, whose page list is then discarded.
                    val dto = api.getLatestLiveWallpapers()
                    // withContext waits for its child coroutines, so the fetch completes only
                    // after the launched count write has finished.
                    withContext(Dispatchers.IO) {
                        // The count is stored in the background while the page is returned
                        launch { appStore.setLiveWallpaperCount(dto.totalCount) }

                        // Chunked keys reuse the page from the count response; other keys make a
                        // second request for the full list.
                        when (key.chunked) {
                            true -> dto.wallpapers
                            false -> api.getLiveWallpapers()
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, including one in the count write, is logged and rethrown, which
                    // Store reports as an error; the writer keeps the cached rows.
                    Logger.e("InnerLiveWP $e")
                    throw e
                }
            },
            sourceOfTruth = SourceOfTruth.of(
                reader = { key: WallpapersParam -> selectWallpapers(key) },
                writer = { _, allPages ->
                    liveWallpaperDao.deleteAll()
                    liveWallpaperDao.insertAll(allPages)
                },
                // Deleting a single key clears everything as well
                delete = {
                    liveWallpaperDao.deleteAll()
                },
                deleteAll = {
                    liveWallpaperDao.deleteAll()
                }
            )
        ).build()
    }

    private fun selectWallpapers(
        key: WallpapersParam
    ): Flow<List<LiveWallpaper>> {
        val source = mapSourceFor(key)

        return MappedWallpaperFlow(source)
    }

    private fun mapSourceFor(
        key: WallpapersParam
    ): Flow<List<LiveWallpaperEntity>> {

        // The same key flag chooses the DAO query, so chunked reads come from observeChunked and
        // others from getAll.
        val chunked = key.chunked

        return if (chunked) {
            liveWallpaperDao.observeChunked()
        } else {
            liveWallpaperDao.getAll()
        }
    }

    /**
     * Maps each emitted entity list to domain models as it arrives, keeping the upstream's context
     * and cancellation.
     */
    class MappedWallpaperFlow(
        private val upstream: Flow<List<LiveWallpaperEntity>>
    ) : Flow<List<LiveWallpaper>> {
        override suspend fun collect(collector: FlowCollector<List<LiveWallpaper>>) {
            upstream.collect(MappedWallpaperCollector(collector))
        }

        class MappedWallpaperCollector(
            private val downstream: FlowCollector<List<LiveWallpaper>>
        ) : FlowCollector<List<LiveWallpaperEntity>> {
            override suspend fun emit(value: List<LiveWallpaperEntity>) {
                downstream.emit(value.map { LiveWallpaperMapper.toLiveWallpaper(it) })
            }
        }
    }
}
