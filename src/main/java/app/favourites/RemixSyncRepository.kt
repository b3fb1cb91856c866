package app.favourites

import Ed.f_2
import Ed.k_2
import Ed.m_2
import Jc.g_2
import Jc.h_2
import app.auth.AuthGateway
import app.model.WallpaperType
import app.network.dto.WallpaperApi
import app.wallpaper.EventDao
import app.wallpaper.ItemDao
import app.wallpaper.SettingsDao
import app.wallpaper.UserRemixMapper
import app.wallpaper.UserRemixWallpaper
import app.wallpaper.data.UserGeneratedRemixEntity

class RemixSyncRepository(
    private val api: WallpaperApi,
    private val authGateway: AuthGateway,
    private val seriesDao: ItemDao,
    private val forYouDao: SettingsDao,
    private val userGenRemixDao: EventDao,
) {

    fun buildSyncPipeline() = m_2.b(
        f_2.f { params: WallpapersParam -> api.getUserGenRemixes(authGateway.getAccessToken()) },
        k_2.a(
            { params -> allRemixesFlow(params) },

            { params, list ->
                // Each wallpaper goes into the table of its type before the remix list is replaced
                list.forEach {
                    // valueOf throws IllegalArgumentException for an unknown name, so one bad type
                    // aborts the write; wallpapers of earlier items stay inserted, but no remix
                    // rows are stored.
                    when (WallpaperType.valueOf(it.type)) {
                        // A null payload is skipped here, yet the remix itself is still inserted
                        // below.
                        WallpaperType.ForYou -> it.wallpaper.forYou?.apply {
                            forYouDao.insert(this)
                        }


                        WallpaperType.Series -> it.wallpaper.series?.apply {
                            seriesDao.insert(this)
                        }


                        else -> {
                            // Known types other than ForYou and Series abort the write the same
                            // way.
                            throw IllegalStateException("Unsupported wallpaper type")
                        }
                    }
                }

                userGenRemixDao.load()
                userGenRemixDao.insertAll(list)
            },


            { params -> userGenRemixDao.load() },
            { userGenRemixDao.load() }
        )
    ).build()

    private fun allRemixesFlow(params: WallpapersParam): MappedFlow {
        return MappedFlow(userGenRemixDao.getAll())
    }
}


// Maps each emitted list of stored remix entities to wallpapers.
private class MappedFlow(
    private val source: g_2<List<UserGeneratedRemixEntity>>
) : g_2<List<UserRemixWallpaper>> {
    override suspend fun a(collector: h_2<List<UserRemixWallpaper>>) {
        source.a(object : h_2<List<UserGeneratedRemixEntity>> {
            override suspend fun c(value: List<UserGeneratedRemixEntity>) {
                // Order and size are kept, and an empty list is forwarded as empty.
                val mapped = value.map {
                    UserRemixMapper.toUserRemixWallpaper(it)

                }

                collector.c(mapped)
            }
        })
    }
}
