/*
 * Implements DesktopWallpaperDao over SQLDelight. Writes go through insert, which upserts one DTO
 * in its own transaction, and through insertAll, which wraps many such calls in one outer
 * transaction. Reads come in two forms: getAll and the observe methods return Flows that re-query
 * after each table change, and loadById and loadAll run once.
 */
package app.wallpaper

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.network.dto.DesktopWallpaperDto
import app.wallpaper.data.DesktopWallpaper
import app.wallpaper.data.SliderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class DesktopWallpaperDaoImpl (
    private val db: SliderDatabase
) : DesktopWallpaperDao {

    override suspend fun deleteAll() {
        // Clears the table, and open Flows from getAll and the observe methods then emit an empty
        // list.
        db.desktopWallpaperQueries.deleteAll()
    }

    /**
     * Null when no row matches the id.
     */
    override suspend fun loadById(id: String): DesktopWallpaper? {
        // executeAsOneOrNull throws if more than one row matches the id.
        return db.desktopWallpaperQueries.getById(id).executeAsOneOrNull()
    }

    override suspend fun deleteBySeries(series: String) {
        db.desktopWallpaperQueries.deleteBySeries(series)
    }

    /**
     * Has its own transaction. Inside insertAll it joins the enclosing one, so the batch commits
     * as a unit. number and applyCount are widened to Long for the columns.
     */
    fun insert(wallpaper: DesktopWallpaperDto) {
        db.transaction {
            // The DTO's trending field is written to the trendingStage column.
            db.desktopWallpaperQueries.upsert(
                number = wallpaper.number.toLong(),
                author = wallpaper.author,
                thumbnail = wallpaper.thumbnail,
                url = wallpaper.url,
                series = wallpaper.series,
                id = wallpaper.id,
                created = wallpaper.created,
                premium = wallpaper.premium,
                applyCount = wallpaper.applyCount.toLong(),
                trendingStage = wallpaper.trending,
                tags = wallpaper.tags,
                authorSocial = wallpaper.authorSocial,
            )
        }
    }
    /**
     * All rows commit together. If any insert throws, the whole batch rolls back.
     */
    override fun insertAll(wallpapers: List<DesktopWallpaperDto>) {
        db.transaction {
            for (wallpaper in wallpapers) {
                // Each insert opens a nested transaction that joins this one, so observers see the
                // batch only after the outer commit.
                insert(wallpaper)
            }
        }
    }

    /**
     * Re-emits the full list whenever the queried table changes. Rows are mapped on
     * Dispatchers.IO.
     */
    override fun observeBySeries(series: String): Flow<List<DesktopWallpaper>> {
        return db.desktopWallpaperQueries.getBySeries(series)
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    override fun observeChunked(): Flow<List<DesktopWallpaper>> {
        // Reads through the getChunked query; the row limit and order come from that SQL, not from
        // this method.
        return db.desktopWallpaperQueries.getChunked()
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    override fun  getAll(): Flow<List<DesktopWallpaper>> {
        return db.desktopWallpaperQueries.getAll()
            .asFlow()
            .mapToList(Dispatchers.IO)

    }
    /**
     * One-shot snapshot, unlike getAll, which keeps emitting on every change.
     */
    override suspend fun loadAll(): List<DesktopWallpaper> {
        // Runs the same getAll query as the Flow method, once, on the caller's thread.
        return db.desktopWallpaperQueries.getAll().executeAsList()
    }
}
