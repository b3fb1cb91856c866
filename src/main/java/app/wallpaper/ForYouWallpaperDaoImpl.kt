/*
 * Implements ForYouWallpaperDao over SQLDelight's forYouWallpaper queries. Writes go from
 * insertAll to insert and then to the private insertInTransaction extension, which maps one DTO
 * onto insertEntity; insert's transaction nests inside insertAll's. Reads either return Flows that
 * re-query on each table change and build their lists on Dispatchers.IO, or execute once on the
 * caller's thread. observeNonMainVariants also converts its query's generated row type into
 * ForYouWallpaperEntity.
 */
package app.wallpaper

import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.network.dto.ForYouWallpaperDto
import app.wallpaper.data.ForYouWallpaperEntity
import app.wallpaper.data.SliderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ForYouWallpaperDaoImpl(
    private val db: SliderDatabase
) : ForYouWallpaperDao {
    /**
     * asFlow re-runs the query and emits a fresh list whenever the table changes. The list is
     * built on Dispatchers.IO.
     */
    override fun getAll(): Flow<List<ForYouWallpaperEntity>> {
        return db.forYouWallpaperQueries
            .getAll()
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    override fun observeChunked(): Flow<List<ForYouWallpaperEntity>> {
        // Has the same Flow shape as getAll but reads the getAllChunked query instead.
        return db.forYouWallpaperQueries.getAllChunked().asFlow().mapToList(Dispatchers.IO)
    }

    override fun observeById(id: String): Flow<List<ForYouWallpaperEntity>> {
        // Emits a list, so a missing id yields an empty list and never null.
        return db.forYouWallpaperQueries
            .getById(id)
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    override fun observeNonMainVariants(): Flow<List<ForYouWallpaperEntity>> {
        return db.forYouWallpaperQueries
            .getAllNonMainVariant()
            .asFlow()
            .mapToList(Dispatchers.IO)
            .map {
                // Each row of the count query is copied field by field into a
                // ForYouWallpaperEntity.
                it.map {
                    // The arguments are positional, so their order must follow
                    // ForYouWallpaperEntity's constructor parameters.
                    ForYouWallpaperEntity(
                        it.number,
                        it.author,
                        it.thumbnail,
                        it.url,
                        it.category,
                        it.id,
                        it.created,
                        it.relatedSeries,
                        it.variantId,
                        it.main,
                        it.applyCount,
                        it.trendingStage,
                        it.tags,
                        it.authorSocial
                    )
                }
            }
    }

    /**
     * Each collection re-runs getByCategory with the same category string after every table
     * change.
     */
    override fun observeByCategory(category: String): Flow<List<ForYouWallpaperEntity>> {
        return db.forYouWallpaperQueries
            .getByCategory(category)
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    /**
     * Null when the id matches no row.
     */
    suspend override fun loadById(id: String) =
        db.forYouWallpaperQueries.getById(id).executeAsOneOrNull()

    /**
     * When this is called from insertAll, this transaction nests inside the outer one, so the
     * whole batch commits or rolls back together.
     */
    override fun insert(wallpaper: ForYouWallpaperDto) {
        // Called alone, this transaction commits one row and notifies observers once.
        db.transaction {
            // insertInTransaction is an extension on TransactionWithoutReturn, so it can only be
            // called inside a transaction block like this one.
            insertInTransaction(wallpaper)
        }

    }



    /**
     * Deletes the wallpapers of one category.
     *
     * @param category the category
     */
    override suspend fun deleteByCategory(category: String) {
        db.forYouWallpaperQueries.deleteByCategory(category)
    }

    /**
     * Inserts all given wallpapers in one transaction.
     *
     * @param wallpapers
     */
    override fun insertAll(wallpapers: List<ForYouWallpaperDto>) {
        // One transaction makes the batch all-or-nothing, and observers are notified once after
        // the commit rather than once per row.
        db.transaction {
            // An empty list runs an empty transaction and inserts nothing.
            wallpapers.forEach {
                insert(it)
            }
        }
    }
    /**
     * Deletes
     * all wallpapers.
     *
     */
    override suspend fun deleteAll() {
        // Clears every row, and open Flows from this DAO then emit their emptied results.
        db.forYouWallpaperQueries
            .deleteAll()
    }

    /**
     * number and applyCount are widened to Long for the query. wallpaperId is stored as id, and
     * trending is stored as trendingStage.
     */
    private fun TransactionWithoutReturn.insertInTransaction(entity: ForYouWallpaperDto) = with(entity) {
        // Runs on the caller's thread; an exception thrown by the insert propagates out and rolls
        // back the enclosing transaction.
        db.forYouWallpaperQueries.insertEntity(
            number = number.toLong(),
            author = author,
            thumbnail = thumbnail,
            url = url,
            category = category,
            id = id,
            created = created,
            relatedSeries = relatedSeries,
            variantId = variantId,
            main = main,
            applyCount = applyCount.toLong(),
            trendingStage = trending,
            tags=tags,
            authorSocial = authorSocial
        )
    }

}
