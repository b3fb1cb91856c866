/*
 * Implements CommonWallpaperDao on the SQLDelight database. insertAll opens an outer transaction
 * and, through the companion helpers, calls insert for each item, whose own transaction nests
 * inside it. observeSearch and loadByFilter read the same table: the first as a Flow that is
 * re-queried on each change, the second once.
 */
package app.wallpaper

import app.model.WallpaperType
import app.network.dto.SearchWallpaperDto
import app.wallpaper.data.CommonWallpaper
import app.wallpaper.data.SliderDatabase
import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class CommonWallpaperDaoImpl(val db: SliderDatabase) : CommonWallpaperDao {
    override suspend fun deleteAll() {
        db.commonWallpaperQueries.deleteAll()
    }

    override fun observeSearch(query: String): Flow<List<CommonWallpaper>> {;
        // An empty query lists every row instead of running the search.
        val search = if ((query.isNotEmpty())) db.commonWallpaperQueries.search(query) else db.commonWallpaperQueries.getAll();
        // asFlow re-runs the chosen query after every change to the table, and mapToList builds
        // each list on Dispatchers.IO.
        return search.asFlow().mapToList(Dispatchers.IO)
    }

    /**
     * Inserts every DTO, each in a transaction nested inside one outer transaction, so a failing
     * item rolls back the batch.
     */
    override fun insertAll(wallpapers: List<SearchWallpaperDto>) {
        db.transaction {
            insertAllInTransaction(wallpapers, this@CommonWallpaperDaoImpl, this)
        }

    }

    override suspend fun loadByFilter(type: WallpaperType): List<CommonWallpaper> {
        // Matches rows whose type column equals the enum constant's name, e.g.
        // WallpaperType.ForYou matches "ForYou"; rows are stored with the DTO's type string, so
        // the two must be spelled the same.
        return db.commonWallpaperQueries.getAllByType(type.name).executeAsList()
    }


    /**
     * Public single-row insert: called alone it commits one row, and inside insertAll it joins the
     * outer transaction.
     */
    fun insert(item: SearchWallpaperDto) {
        db.transaction {
            insertInTransaction(this@CommonWallpaperDaoImpl, item, this)
        }
    }

    companion object {
        private fun insertInTransaction(
            store: CommonWallpaperDaoImpl, item: SearchWallpaperDto, transaction: TransactionWithoutReturn
        ) {
            // The key joins id and type, e.g. "42/Series", so one wallpaper can hold one row per
            // type; toWallpaper splits the key back. number must be a numeric string or toLong
            // throws. Null tags are stored as "".
            store.db.commonWallpaperQueries.insert(
                "${item.id}/${item.type}",
                item.number.toLong(),
                item.applyCount.toLong(),
                item.category,
                item.created,
                item.image,
                item.main,
                item.tags ?: "",
                item.thumbnail,
                item.trending,
                item.type,
                item.variantId,
                item.author,
                item.premium,
                item.authorSocial,
            )
        }

        private fun insertAllInTransaction(
            list: List<SearchWallpaperDto>, store: CommonWallpaperDaoImpl, transaction: TransactionWithoutReturn
        ) {
            // An empty list inserts nothing, and the outer transaction commits with no rows.
            for (wallpaper in list) {
                store.insert(wallpaper)
            }
        }
    }

}
