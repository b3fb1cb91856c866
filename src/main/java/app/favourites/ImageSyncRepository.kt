package app.favourites

import Ed.f_2
import Ed.k_2
import Ed.m_2
import Jc.g_2
import Jc.h_2
import app.auth.AuthGateway
import app.network.dto.WallpaperApi
import app.wallpaper.RecordDao
import app.wallpaper.UserImageMapper
import app.wallpaper.UserImageWallpaper
import app.wallpaper.data.UserGenerationEntity

class ImageSyncRepository(
    private val api: WallpaperApi,
    private val authGateway: AuthGateway,
    private val userGenImageDao: RecordDao,
) {

    /**
     * The token is read on every fetch, not once when the pipeline is built.
     */
    fun buildSyncPipeline() = m_2.b(
        f_2.f { _: WallpapersParam -> api.getUserGenImages(authGateway.getAccessToken()) },
        k_2.a(
            { allImagesFlow(it) },
            { _, list ->
                userGenImageDao.load()
                // The list is stored as fetched, with no per-type tables to fill first as in the
                // remix sync.
                userGenImageDao.insertAll(list)
            },
            { _: WallpapersParam -> userGenImageDao.load() },
            { userGenImageDao.load() }
        )
    ).build()

    private fun allImagesFlow(params: WallpapersParam): ImageMappedFlow {
        return ImageMappedFlow(userGenImageDao.getAll())
    }
}

// Maps each emitted list of stored generation entities to wallpapers.
private class ImageMappedFlow(
    private val source: g_2<List<UserGenerationEntity>>
) : g_2<List<UserImageWallpaper>> {
    override suspend fun a(collector: h_2<List<UserImageWallpaper>>) {
        source.a(object : h_2<List<UserGenerationEntity>> {
            override suspend fun c(value: List<UserGenerationEntity>) {
                // One mapped list per emission, same order and size; empty stays empty.
                val mapped = value.map { UserImageMapper.toUserImageWallpaper(it) }
                collector.c(mapped)
            }
        })
    }
}
