/*
 * Keeps the user's generated images in a Store5 store. The fetcher downloads the whole list with
 * the current access token, and the writer replaces every stored row with that list. The reader
 * streams the stored entities mapped to wallpapers. The store is built once, lazily, the first
 * time store is read.
 */
package app.favourites

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.StoreBuilder
import app.auth.AuthGateway
import app.network.dto.AiGenerationDto
import app.network.dto.WallpaperApi
import app.wallpaper.UserAiGenerationDao
import app.wallpaper.UserImageMapper
import app.model.WallpaperDomain as UserImageWallpaper
import app.wallpaper.data.UserGenerationEntity

class ImageSyncRepository(
    private val api: WallpaperApi,
    private val authGateway: AuthGateway,
    private val userGenImageDao: UserAiGenerationDao,
) {
    /** The one store callers share (`.store`); built on first use. */
    val store by lazy { buildStore() }


    /**
     * Each call builds a new store separate from the shared one. No lambda uses the
     * WallpapersParam, so every key reads and writes the same table. The writer clears before
     * inserting so the table matches the latest fetch: three stored rows and a fetched list of two
     * leave exactly those two.
     */
    fun buildStore() = StoreBuilder.from(
        Fetcher.of { _: WallpapersParam -> api.getUserGenImages(authGateway.getAccessToken()) },
        SourceOfTruth.of(
            reader = { params: WallpapersParam -> allImagesFlow(params) },
            writer = { _: WallpapersParam, list: List<AiGenerationDto> ->
                userGenImageDao.deleteAll()
                userGenImageDao.insertAll(list)
            },
            delete = { _: WallpapersParam -> userGenImageDao.deleteAll() },
            deleteAll = { userGenImageDao.deleteAll() }
        )
    ).build()

    private fun allImagesFlow(params: WallpapersParam): ImageMappedFlow {
        return ImageMappedFlow(userGenImageDao.getAll())
    }
}

// Maps each emitted list of stored generation entities to wallpapers.
private class ImageMappedFlow(
    private val source: Flow<List<UserGenerationEntity>>
) : Flow<List<UserImageWallpaper>> {
    /**
     * Each list the source emits is mapped element by element and passed on before the next one is
     * taken, so the output emits once per source emission and in the same order.
     */
    override suspend fun collect(collector: FlowCollector<List<UserImageWallpaper>>) {
        source.collect(object : FlowCollector<List<UserGenerationEntity>> {
            override suspend fun emit(value: List<UserGenerationEntity>) {
                val mapped = value.map { UserImageMapper.toUserImageWallpaper(it) }
                collector.emit(mapped)
            }
        })
    }
}
