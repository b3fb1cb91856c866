package app.wallpaper

import app.model.WallpaperDomain
import app.network.dto.SearchWallpaperDto
import app.network.dto.SliderDto
import app.wallpaper.data.SliderDatabase
import app.wallpaper.data.SliderEntity
import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

/**
 * Stores slider rows and, through commonWallpaperDao, also writes the wallpaper each slider points
 * at.
 */
class WallpaperSyncStore(val db: SliderDatabase, val commonWallpaperDao:TaskDao) : SessionDao {
    override suspend fun load() {
        db.transaction {
            clearInTransaction(this@WallpaperSyncStore, this)
        }
    }

    override suspend fun insertAll(list: List<SliderDto>) {
        db.transaction {
            syncAllInTransaction(list, this@WallpaperSyncStore, this)
        }
    }


    /**
     * image takes background when it is non-null and non-empty, else the resolved wallpaper's
     * thumbnail, else "". Missing resolved-wallpaper fields are stored as empty strings, never
     * null.
     */
    fun insertWallpaperEntry(wallpaper: SliderDto, wallpaper1: WallpaperDomain?) {
        val thumbnail =
            if ((wallpaper.background ?: "").isNotEmpty()) wallpaper.background else wallpaper1?.thumbnail;
        db.sliderEntityQueries.insert(
            id = wallpaper.id.toString(),
            position = wallpaper.position.toLong(),
            title = wallpaper.title,
            description = wallpaper.description,
            foryou_wallpaper_id = wallpaper.forYouWallpaperDto?.id,
            series_wallpaper_id = wallpaper.seriesWallpaperDto?.id,
            image = thumbnail ?: "",
            wallpaper_id = wallpaper1?.id ?: "",
            wallpaper_url = wallpaper1?.url ?: "",
            wallpaper_categoryOrSeries = wallpaper1?.categoryOrSeries ?: "",
            wallpaper_type = wallpaper1?.type?.name ?: "",
            type = wallpaper.type,
            data = wallpaper.data,
        );
    }

    override fun getAll(): Flow<List<SliderEntity>> {
        return db.sliderEntityQueries.getAll()
            .asFlow()
            .mapToList(Dispatchers.IO)
    }


    companion object {


        /**
         * Clears every slider row; load wraps this in a transaction.
         */
        private fun clearInTransaction(store: WallpaperSyncStore, transaction: TransactionWithoutReturn) {
            store.db.sliderEntityQueries.deleteAll()
        }


        private fun syncAllInTransaction(
            list: List<SliderDto>,
            store: WallpaperSyncStore,
            transaction: TransactionWithoutReturn
        ) {
            // A for-you wallpaper is written to commonWallpaperDao as a ForYou wallpaper, with trending
            // defaulting to "None".
            list.forEach { wallpaper ->
                wallpaper.forYouWallpaperDto?.let {

                    store.commonWallpaperDao.deleteAll(
                        wallpapers =
                                listOf(
                                    SearchWallpaperDto(
                                        id = it.id,
                                        category = it.category,
                                        image = it.url,
                                        thumbnail = it.thumbnail,
                                        applyCount = it.applyCount,
                                        created = it.created,
                                        main = it.main,
                                        trending = it.trending ?: "None",
                                        type = app.model.WallpaperType.ForYou.name,
                                        number = it.number.toString(),
                                    )
                                )
                    )


                }

                // A series wallpaper is written as a Series wallpaper, again with trending defaulting to
                // "None".
                wallpaper.seriesWallpaperDto?.let {
                    store.commonWallpaperDao.deleteAll(
                        wallpapers = listOf(
                            SearchWallpaperDto(
                                id = it.id,
                                category = it.series,
                                image = it.url,
                                thumbnail = it.thumbnail,
                                applyCount = it.applyCount,
                                created = it.created,
                                main = it.main,
                                trending = it.trending ?: "None",
                                type = app.model.WallpaperType.Series.name,
                                number = it.number.toString(),
                            )
                        )
                    )
                }

                // The for-you wallpaper wins when both are present. When neither is present this is null,
                // and the slider row is still inserted with empty link fields.
                val wallpaper1 = wallpaper.forYouWallpaperDto?.toDomain()?.toWallpaper() ?: wallpaper.seriesWallpaperDto?.toSeriesWallpaper()?.toDomain()
                store.insertWallpaperEntry(wallpaper, wallpaper1)
            }
        }
    }


}
