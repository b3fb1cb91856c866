/*
 * Keeps the slider table in step with network slider data. For each slider, its linked wallpaper
 * is first written to the shared wallpaper store, and then the slider row that points at it is
 * written. All writes for one batch are issued from inside the single SQLDelight transaction that
 * insertAll opens, so the companion helpers receive the owning instance along with that open
 * transaction. insertAll issues no delete, so clearing old rows is a separate deleteAll call.
 * Observers read the table through getAll's Flow, which runs the query again whenever the table
 * changes.
 */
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
class SliderDaoImpl(val db: SliderDatabase, val commonWallpaperDao:CommonWallpaperDao) : SliderDao {
    /**
     * The lambda's transaction receiver is handed to the helper, so the delete runs inside this
     * transaction, and a collector of getAll then receives an empty list.
     */
    override suspend fun deleteAll() {
        db.transaction {
            clearInTransaction(this@SliderDaoImpl, this)
        }
    }

    /**
     * The whole loop runs in one transaction, so an exception for any slider rolls back every
     * slider row inserted by this call.
     */
    override suspend fun insertAll(list: List<SliderDto>) {
        db.transaction {
            syncAllInTransaction(list, this@SliderDaoImpl, this)
        }
    }


    /**
     * image takes background when it is non-null and non-empty, else the resolved wallpaper's
     * thumbnail, else "". Missing resolved-wallpaper fields are stored as empty strings, never
     * null.
     */
    fun insertSlider(slider: SliderDto, linkedWallpaper: WallpaperDomain?) {
        val thumbnail =
            if ((slider.background ?: "").isNotEmpty()) slider.background else linkedWallpaper?.thumbnail;
        // The slider id becomes text and position becomes a Long. The two wallpaper id columns
        // stay null when the slider has no such wallpaper, unlike the wallpaper_* columns, which
        // default to "". type and data are copied unchanged.
        db.sliderEntityQueries.insert(
            id = slider.id.toString(),
            position = slider.position.toLong(),
            title = slider.title,
            description = slider.description,
            foryou_wallpaper_id = slider.forYouWallpaperDto?.id,
            series_wallpaper_id = slider.seriesWallpaperDto?.id,
            image = thumbnail ?: "",
            wallpaper_id = linkedWallpaper?.id ?: "",
            wallpaper_url = linkedWallpaper?.url ?: "",
            wallpaper_categoryOrSeries = linkedWallpaper?.categoryOrSeries ?: "",
            wallpaper_type = linkedWallpaper?.type?.name ?: "",
            type = slider.type,
            data = slider.data,
        );
    }

    /**
     * Emits the current rows on first collection and again after each change to the table, with
     * the query run on Dispatchers.IO.
     */
    override fun getAll(): Flow<List<SliderEntity>> {
        return db.sliderEntityQueries.getAll()
            .asFlow()
            .mapToList(Dispatchers.IO)
    }


    /**
     * Companion members have no DAO receiver, so the helpers take the instance explicitly. Callers
     * pass the open transaction, so the helpers are only reached from inside a transaction block.
     */
    companion object {


        /**
         * Clears every slider row; deleteAll wraps this in a transaction.
         */
        private fun clearInTransaction(store: SliderDaoImpl, transaction: TransactionWithoutReturn) {
            store.db.sliderEntityQueries.deleteAll()
        }


        /**
         * For each slider the order is fixed: its wallpapers go to the wallpaper store first, then
         * the slider row. A slider with both kinds writes both wallpapers but links only one.
         */
        private fun syncAllInTransaction(
            list: List<SliderDto>,
            store: SliderDaoImpl,
            transaction: TransactionWithoutReturn
        ) {
            // A for-you wallpaper is written to commonWallpaperDao as a ForYou wallpaper, with trending
            // defaulting to "None".
            list.forEach { slider ->
                slider.forYouWallpaperDto?.let {

                    // The for-you DTO's category fills category and its url fills image. number is
                    // stored as a string, so 7 becomes "7".
                    store.commonWallpaperDao.insertAll(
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
                slider.seriesWallpaperDto?.let {
                    // Same mapping as the for-you branch, except that the series name fills
                    // category.
                    store.commonWallpaperDao.insertAll(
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
                val linkedWallpaper = slider.forYouWallpaperDto?.toEntity()?.toWallpaper() ?: slider.seriesWallpaperDto?.toSeriesWallpaper()?.toDomain()
                // Runs once per slider, after its wallpapers. A batch of three sliders issues up
                // to six wallpaper inserts and three slider inserts within the one transaction.
                store.insertSlider(slider, linkedWallpaper)
            }
        }
    }


}
