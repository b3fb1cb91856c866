/*
 * Caches community generations through a Store5 store keyed by WallpapersParam. The fetcher
 * ignores the key and loads the full list, and the writer replaces the whole table. The reader
 * maps the chunked or full table flow to domain wallpapers, so chunked and unchunked keys share
 * the same stored rows.
 */
package app.favourites

import app.model.WallpaperDomain
import app.network.dto.AiGenerationDto
import app.network.dto.WallpaperApi
import app.wallpaper.CommunityGenerationDao
import app.wallpaper.toWallpaper
import kotlinx.coroutines.flow.map
import logging.Logger
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder

/** The community generations (`remix/v2/all`) cached in the CommunityGeneration table; a chunked key reads the first rows only. */
class CommunityGenerationRepository(
    private val api: WallpaperApi,
    private val dao: CommunityGenerationDao,
) {
    /**
     * Built once on first use and shared by all callers.
     */
    val store by lazy { buildPipeline() }

    fun buildPipeline(): Store<WallpapersParam, List<WallpaperDomain>> =
        StoreBuilder.from(
            fetcher = Fetcher.of { _: WallpapersParam ->
                try {
                    api.getAiGenerations()
                } catch (e: Exception) {
                    Logger.error("InnerCommunityGenerations $e")
                    // Rethrowing makes the Store report the error instead of calling the writer,
                    // so the cached rows stay.
                    throw e
                }
            },
            sourceOfTruth = SourceOfTruth.of(
                reader = { param: WallpapersParam ->
                    (if (param.chunked) dao.observeChunked() else dao.getAll()).map { rows -> rows.map { it.toWallpaper() } }
                },
                writer = { _: WallpapersParam, data: List<AiGenerationDto> ->
                    dao.deleteAll()
                    dao.insertAll(data)
                },
                delete = { _: WallpapersParam -> dao.deleteAll() },
                deleteAll = { dao.deleteAll() },
            ),
        ).build()
}
