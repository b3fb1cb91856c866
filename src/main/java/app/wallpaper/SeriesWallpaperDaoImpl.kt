/*
 * Implements SeriesWallpaperDao over SQLDelight's series queries. Writes go from insertAll through
 * the companion helpers to insertOne, whose transaction nests in the outer one, and insert is
 * another entry point to insertOne. Where both exist, reads pair a watched Flow with a one-shot
 * load over the same query, such as observeById and loadById. observeNonMainVariants passes its
 * query's own row type through MappedFlow, a hand-written Flow that converts each list to
 * SeriesEntity.
 */
package app.wallpaper

import app.network.dto.SeriesWallpaperDto
import app.wallpaper.data.GetAllSeriesNonMainVariant
import app.wallpaper.data.SeriesEntity
import app.wallpaper.data.SliderDatabase
import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Repository over the series table. Each observe method re-runs its query on Dispatchers.IO and
 * emits a fresh list whenever the table changes. The load methods run once on the caller's thread
 * and return.
 */
class SeriesWallpaperDaoImpl(val db: SliderDatabase) : SeriesWallpaperDao {
    override suspend fun loadAll(): List<SeriesEntity> {
        // Uses getAllSeries, a different query from getAll's getAllMainSeries, so the two can
        // return different row sets.
        return db.seriesQueries.getAllSeries().executeAsList()
    }

    override fun observeChunked(): Flow<List<SeriesEntity>> {
        // Reads the getChunkedSeries query; that SQL sets how many rows come back and in what
        // order.
        return db.seriesQueries.getChunkedSeries()
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    override fun observeBySeries(series: String): Flow<List<SeriesEntity>> {
        // Each collection re-runs getSeriesBySeries for the given series after every table change.
        return db.seriesQueries.getSeriesBySeries(series)
            .asFlow()
            .mapToList(Dispatchers.IO)
    }


    /**
     * getAllNonMainVariantSeries yields GetAllSeriesNonMainVariant rows, not SeriesEntity, so MappedFlow rebuilds
     * each row field by field to match the interface's return type.
     */
    override fun observeNonMainVariants(): Flow<List<SeriesEntity>> {
        val query = db.seriesQueries.getAllNonMainVariantSeries();
        // The chained Flow is cold, so nothing queries the database until MappedFlow is collected.
        return MappedFlow(query.asFlow().mapToList(Dispatchers.IO))

    }

    override fun observeById(id: String): Flow<List<SeriesEntity>> {
        return db.seriesQueries.getSeriesById(id)
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    /**
     * Null when the id matches no row.
     */
    override suspend fun loadById(id: String): SeriesEntity? {
        // Runs the same query as observeById, once; executeAsOneOrNull throws if more than one row
        // shares the id.
        return db.seriesQueries.getSeriesById(id).executeAsOneOrNull()
    }

    override suspend fun loadBySeries(series: String): List<SeriesEntity> {
        // The one-shot counterpart of observeBySeries over the same query.
        return db.seriesQueries.getSeriesBySeries(series).executeAsList()
    }


    override fun getAll(): Flow<List<SeriesEntity>> {
        // Watches getAllMainSeries, a different query from loadAll's getAllSeries.
        return db.seriesQueries.getAllMainSeries()
            .asFlow()
            .mapToList(Dispatchers.IO)
    }


    override fun insert(wallpaper: SeriesWallpaperDto) {
        // Delegates to insertOne, the same path the batch insert takes for each row.
        this.insertOne(wallpaper)
    }

    fun insertOne(wallpaper: SeriesWallpaperDto) {
        db.transaction {
            // The companion helper takes the DAO and the transaction explicitly, because companion
            // functions cannot reach this instance.
            insertInTransaction(this@SeriesWallpaperDaoImpl, wallpaper, this)
        }
    }

    /**
     * Inserts rather than deletes: every DTO goes through insertOne inside one outer transaction.
     * An exception on any row rolls back the whole list.
     */
    override fun insertAll(wallpapers: List<SeriesWallpaperDto>) {
        db.transaction {
            insertAllInTransaction(wallpapers, this@SeriesWallpaperDaoImpl, this)
        }
    }

    override suspend fun deleteAll() {
        // Clears the table, and every open Flow from this DAO then re-emits.
        db.seriesQueries.deleteAll()
    }

    /**
     * Deletes the rows matching series and returns nothing.
     */
    override suspend fun deleteBySeries(series: String) {
        db.seriesQueries.deleteBySeries(series);
    }


    companion object {
        private fun insertInTransaction(
            store: SeriesWallpaperDaoImpl, wallpaper: SeriesWallpaperDto, transaction: TransactionWithoutReturn
        ) {
            // Int counts are widened to Long for the INTEGER columns. The argument order must
            // follow the insert statement's column order.
            store.db.seriesQueries.insertSeries(
                wallpaper.number.toLong(),
                wallpaper.author,
                wallpaper.thumbnail,
                wallpaper.url,
                wallpaper.series,
                wallpaper.id,
                wallpaper.created,
                wallpaper.variantId,
                wallpaper.main,
                wallpaper.applyCount.toLong(),
                wallpaper.trending,
                wallpaper.tags,
                wallpaper.authorSocial,
            )
        }

        private fun insertAllInTransaction(
            list: List<SeriesWallpaperDto>,
            store: SeriesWallpaperDaoImpl,
            transaction: TransactionWithoutReturn
        ) {
            // An empty list leaves the outer transaction with nothing to insert.
            for (wallpaper in list) {
                store.insertOne(wallpaper)
            }
        }
    }


    /**
     * Maps each emitted list of non-main variant rows to [SeriesEntity] items.
     */
    class MappedFlow(private val upstream: Flow<List<GetAllSeriesNonMainVariant>>) :
        Flow<List<SeriesEntity>> {

        /**
         * Each collection starts a new collection of the upstream query flow.
         */
        override suspend fun collect(collector: FlowCollector<List<SeriesEntity>>) {
            // Wrapping the downstream collector means each upstream emission is converted and
            // forwarded in the upstream's coroutine, with no extra buffering.
            upstream.collect(MappedCollector(collector))
        }

        /**
         * Converts every emitted list before passing it downstream; an empty list maps to an empty
         * list.
         */
        private class MappedCollector(private val collector: FlowCollector<List<SeriesEntity>>) :
            FlowCollector<List<GetAllSeriesNonMainVariant>> {
            override suspend fun emit(value: List<GetAllSeriesNonMainVariant>) {
                // Each row becomes a SeriesEntity with the same field values by name, so a list of
                // three rows emits a list of three entities in the same order.
                collector.emit(value.map { row ->
                    SeriesEntity(
                        number = row.number,
                        author = row.author,
                        thumbnail = row.thumbnail,
                        url = row.url,
                        series = row.series,
                        id = row.id,
                        created = row.created,
                        variantId = row.variantId,
                        main = row.main,
                        applyCount = row.applyCount,
                        trendingStage = row.trendingStage,
                        tags = row.tags,
                        authorSocial = row.authorSocial,
                    )
                })


            }

        }


    }
}
