package app.wallpaper

import app.model.WallpaperDomain
import app.network.dto.SearchWallpaperDto
import app.network.dto.SliderDto
import app.wallpaper.data.SliderDatabase
import app.wallpaper.data.SliderEntity
import com.squareup.sqldelight.TransactionWithoutReturn
import com.squareup.sqldelight.runtime.coroutines.asFlow
import com.squareup.sqldelight.runtime.coroutines.mapToList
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
     * title takes applyCount when it is non-null and non-empty, else the resolved wallpaper's
     * thumbnail, else "". Missing resolved-wallpaper fields are stored as empty strings, never
     * null.
     */
    fun insertWallpaperEntry(wallpaper: SliderDto, wallpaper1: WallpaperDomain?) {
        val thumbnail =
            if ((wallpaper.applyCount ?: "").isNotEmpty()) wallpaper.applyCount else wallpaper1?.thumbnail;
        db.sliderEntityQueries.insert(
            created = wallpaper.created.toString(),
            id = wallpaper.wallpaperId,
            number = wallpaper.number,
            authorSocial = wallpaper.authorSocial,
            forYouId = wallpaper.category?.wallpaperId,
            seriesId = wallpaper.main?.id,
            title = thumbnail ?: "",
            wallpaperId = wallpaper1?.id ?: "",
            wallPaperUrl = wallpaper1?.url ?: "",
            categoryOrSeries = wallpaper1?.category ?: "",
            wallpaperType = wallpaper1?.type?.name ?: "",
            relatedSeries = wallpaper.relatedSeries,
            author = wallpaper.author,
        );
    }

    override fun getAll(): Flow<List<SliderEntity>> {
        return db.sliderEntityQueries.selectAll()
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
            // A category is written to commonWallpaperDao as a ForYou wallpaper, with trending
            // defaulting to "None".
            list.forEach { wallpaper ->
                wallpaper.category?.let {

                    store.commonWallpaperDao.deleteAll(
                        wallpapers =
                                listOf(
                                    SearchWallpaperDto(
                                        wallpaperId = it.wallpaperId,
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

                // A main is written as a Series wallpaper, again with trending defaulting to
                // "None".
                wallpaper.main?.let {
                    store.commonWallpaperDao.deleteAll(
                        wallpapers = listOf(
                            SearchWallpaperDto(
                                wallpaperId = it.id,
                                category = it.series,
                                image = it.url,
                                thumbnail = it.thumbnail,
                                applyCount = it.applyCount,
                                created = it.created,
                                main = it.isMain,
                                trending = it.trending ?: "None",
                                type = app.model.WallpaperType.Series.name,
                                number = it.number.toString(),
                            )
                        )
                    )
                }

                // The category wins when both are present. When neither is present this is null,
                // and the slider row is still inserted with empty link fields.
                val wallpaper1 = wallpaper.category?.toDomain()?.toWallpaper() ?: wallpaper.main?.toSeriesWallpaper()?.toDomain()
                store.insertWallpaperEntry(wallpaper, wallpaper1)
            }
        }
    }


}
