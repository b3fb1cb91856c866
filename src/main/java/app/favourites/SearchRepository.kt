package app.favourites

import app.model.WallpaperDomain as Wallpaper
import app.wallpaper.data.CommonWallpaper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import logging.Logger
import app.network.dto.WallpaperApi
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import app.wallpaper.RemoteWallpaperMapper
import app.wallpaper.CommonWallpaperDao

/**
 * Keeps search results in CommonWallpaperDao and reads them back filtered by name.
 */
class SearchRepository(
    private val api: WallpaperApi,
    private val commonWallpaperDao: CommonWallpaperDao
) {
    /** The one store callers share (`.store`); built on first use. */
    val store by lazy { buildStore() }

    /**
     * Keyed by the query string, which only the reader uses, through observeSearch. Single-key
     * delete and deleteAll make the same DAO call.
     */
    fun buildStore() : Store<String, List<Wallpaper>> {
        return StoreBuilder.from(
            fetcher = Fetcher.of {queryKey: String ->
                try {
                    // queryKey is not passed to the request, so every query makes the same call.
                    api.getAllWallpapers()
                } catch (e: Exception) {
                    // A failure is rethrown, so Store reports an error and never hands it to the
                    // writer as a successful fetch.
                    Logger.e("InnerSearch $e")
                    throw e
                }
            },
            sourceOfTruth = SourceOfTruth.of(
                reader = { searchWallpapers(it) },
                writer = { _, allPages ->
                    commonWallpaperDao.deleteAll()
                    commonWallpaperDao.insertAll(allPages)
                },
                delete = {
                    Logger.d("Search delete $it but deleteAll")
                    commonWallpaperDao.deleteAll()
                },
                deleteAll = {
                    Logger.d("Search deleteAll")
                    commonWallpaperDao.deleteAll()
                }
            )
        ).build()
    }

    private fun searchWallpapers(
        query: String
    ): Flow<List<Wallpaper>> {
        val source = commonWallpaperDao.observeSearch(query)

        return MappedSearchFlow(source)
    }

    /**
     * Converts each emitted CommonWallpaper list with RemoteWallpaperMapper, keeping the
     * upstream's context and cancellation.
     */
    class MappedSearchFlow(
        private val upstream: Flow<List<CommonWallpaper>>
    ) : Flow<List<Wallpaper>> {
        override suspend fun collect(collector: FlowCollector<List<Wallpaper>>) {
            upstream.collect(MappedSearchCollector(collector))
        }

        class MappedSearchCollector(
            private val downstream: FlowCollector<List<Wallpaper>>
        ) : FlowCollector<List<CommonWallpaper>> {
            override suspend fun emit(value: List<CommonWallpaper>) {
                downstream.emit(value.map { RemoteWallpaperMapper.toWallpaper(it) })
            }
        }
    }
}
