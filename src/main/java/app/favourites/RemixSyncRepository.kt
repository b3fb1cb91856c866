/*
 * Keeps the user's remixes in a Store5 store whose WallpapersParam key no lambda uses. The fetcher
 * downloads every remix with the current access token. The writer first stores each remix's
 * wallpaper in the For You or Series table, then replaces the whole remix table. The reader
 * streams stored remix entities mapped to wallpapers, and both delete hooks clear only the remix
 * table.
 */
package app.favourites

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.StoreBuilder
import app.auth.AuthGateway
import app.model.WallpaperType
import app.network.dto.RemixGenerationDto
import app.network.dto.WallpaperApi
import app.wallpaper.UserRemixGenerationDao
import app.wallpaper.SeriesWallpaperDao
import app.wallpaper.ForYouWallpaperDao
import app.wallpaper.UserRemixMapper
import app.model.WallpaperDomain as UserRemixWallpaper
import app.wallpaper.data.UserGeneratedRemixEntity

class RemixSyncRepository(
    private val api: WallpaperApi,
    private val authGateway: AuthGateway,
    private val seriesDao: SeriesWallpaperDao,
    private val forYouDao: ForYouWallpaperDao,
    private val userGenRemixDao: UserRemixGenerationDao,
) {
    /** The one store callers share (`.store`); built on first use. */
    val store by lazy { buildStore() }


    /**
     * Calling this directly yields a store separate from the lazily built shared one.
     */
    fun buildStore() = StoreBuilder.from(
        Fetcher.of { params: WallpapersParam -> api.getUserGenRemixes(authGateway.getAccessToken()) },
        SourceOfTruth.of(
            reader = { params: WallpapersParam -> allRemixesFlow(params) },

            writer = { params: WallpapersParam, list: List<RemixGenerationDto> ->
                // Each wallpaper goes into the table of its type before the remix list is replaced
                list.forEach {
                    // valueOf throws for a type string that names no WallpaperType constant, and
                    // the else branch throws for any other constant. Either way the loop stops
                    // with earlier wallpapers already inserted and the remix table unchanged.
                    when (WallpaperType.valueOf(it.type)) {
                        // If the matching nested wallpaper is null, nothing is inserted here, but
                        // the remix itself is still stored below.
                        WallpaperType.ForYou -> it.wallpaper.forYou?.apply {
                            forYouDao.insert(this)
                        }


                        WallpaperType.Series -> it.wallpaper.series?.apply {
                            seriesDao.insert(this)
                        }


                        else -> {
                            throw IllegalStateException("Unsupported wallpaper type")
                        }
                    }
                }

                userGenRemixDao.deleteAll()
                userGenRemixDao.insertAll(list)
            },


            delete = { params: WallpapersParam -> userGenRemixDao.deleteAll() },
            deleteAll = { userGenRemixDao.deleteAll() }
        )
    ).build()

    private fun allRemixesFlow(params: WallpapersParam): MappedFlow {
        return MappedFlow(userGenRemixDao.getAll())
    }
}


// Maps each emitted list of stored remix entities to wallpapers.
private class MappedFlow(
    private val source: Flow<List<UserGeneratedRemixEntity>>
) : Flow<List<UserRemixWallpaper>> {
    /**
     * Each list from the DAO produces one mapped list of the same length and order.
     */
    override suspend fun collect(collector: FlowCollector<List<UserRemixWallpaper>>) {
        source.collect(object : FlowCollector<List<UserGeneratedRemixEntity>> {
            override suspend fun emit(value: List<UserGeneratedRemixEntity>) {
                val mapped = value.map {
                    UserRemixMapper.toUserRemixWallpaper(it)

                }

                collector.emit(mapped)
            }
        })
    }
}
