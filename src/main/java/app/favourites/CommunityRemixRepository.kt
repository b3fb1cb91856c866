/*
 * Caches community remixes in the remix table through a Store5 store whose fetcher ignores the key
 * and loads every remix. Before replacing the remix rows, the writer stores each remix's nested
 * source wallpaper in the ForYou or Series table, as its type string says. The reader maps the
 * chunked or full remix rows to domain wallpapers.
 */
package app.favourites

import app.model.WallpaperDomain
import app.model.WallpaperType
import app.network.dto.RemixGenerationDto
import app.network.dto.WallpaperApi
import app.wallpaper.SeriesWallpaperDao
import app.wallpaper.CommunityGeneratedRemixDao
import app.wallpaper.ForYouWallpaperDao
import app.wallpaper.toCommunityRemixWallpaper
import kotlinx.coroutines.flow.map
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder

/** The community remixes (`remix/all`) cached in the CommunityGeneratedRemix table, their source wallpapers by type. */
class CommunityRemixRepository(
    private val api: WallpaperApi,
    private val seriesDao: SeriesWallpaperDao,
    private val forYouDao: ForYouWallpaperDao,
    private val dao: CommunityGeneratedRemixDao,
) {
    val store by lazy { buildPipeline() }

    fun buildPipeline(): Store<WallpapersParam, List<WallpaperDomain>> =
        StoreBuilder.from(
            fetcher = Fetcher.of { _: WallpapersParam -> api.getRemixes() },
            sourceOfTruth = SourceOfTruth.of(
                reader = { param: WallpapersParam ->
                    (if (param.chunked) dao.observeChunked() else dao.getAll()).map { rows -> rows.map { it.toCommunityRemixWallpaper() } }
                },
                writer = { _: WallpapersParam, list: List<RemixGenerationDto> ->
                    list.forEach {
                        // valueOf throws for a name that is not a WallpaperType constant, and the
                        // other constants reach error(). Either one stops the write before the
                        // remix table is cleared, after the source inserts for earlier items have
                        // already run.
                        when (WallpaperType.valueOf(it.type)) {
                            // A null nested wallpaper is skipped, but the remix row is still
                            // written.
                            WallpaperType.ForYou -> it.wallpaper.forYou?.let(forYouDao::insert)
                            WallpaperType.Series -> it.wallpaper.series?.let(seriesDao::insert)
                            else -> error("Unsupported wallpaper type")
                        }
                    }
                    dao.deleteAll()
                    dao.insertAll(list)
                },
                delete = { _: WallpapersParam -> dao.deleteAll() },
                deleteAll = { dao.deleteAll() },
            ),
        ).build()
}
