package app.wallpaper

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import app.cache.DriverFactory
import app.model.WallpaperType
import app.network.dto.SearchWallpaperDto
import app.network.dto.SeriesDto
import app.wallpaper.data.SliderDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private fun db() = SliderDatabase(DriverFactory(context).createDriver())

    private fun search(id: String, type: WallpaperType, tags: String) = SearchWallpaperDto(
        id = id, category = "Nature", image = "u$id", thumbnail = "t$id", applyCount = 1, created = "2024-0$id",
        main = true, tags = tags, trending = "None", type = type.name, number = id,
    )

    @Test
    fun favouriteTogglesPerIdAndType() = runBlocking {
        val favourites = WallpaperTypeRepository(db())
        favourites.replaceMatches(keyword = "7", type = WallpaperType.Series, timestamp = "2024-05-01")
        assertTrue(favourites.observeMatches("7", WallpaperType.Series).first())
        assertFalse(favourites.observeMatches("7", WallpaperType.ForYou).first())
        assertEquals("2024-05-01", favourites.searchFirst("7", WallpaperType.Series)?.created)
        favourites.searchAll("7", WallpaperType.Series)
        assertFalse(favourites.observeMatches("7", WallpaperType.Series).first())
        assertNull(favourites.searchFirst("7", WallpaperType.Series))
    }

    @Test
    fun searchFindsByTextAndListsByType() = runBlocking {
        val store = SearchStore(db())
        store.deleteAll(listOf(search("1", WallpaperType.Series, "ocean"), search("2", WallpaperType.ForYou, "forest")))
        assertEquals(listOf("1/Series"), store.observeByName("ocean").first().map { it.id })
        assertEquals(2, store.observeByName("").first().size)
        val series = store.loadByFilter(WallpaperType.Series).map { it.toWallpaper() }
        assertEquals(listOf("1" to "Nature"), series.map { it.id to it.categoryOrSeries })
        store.load()
        assertTrue(store.observeByName("").first().isEmpty())
    }

    @Test
    fun seriesProductsInsertAndClear() = runBlocking {
        val products = TagRepository(db())
        products.insertAll(listOf(SeriesDto("Neon", "d", "i.png", "p1", true, "s1", "2024", 4, false)))
        val stored = products.getAll().first().single()
        assertEquals(listOf("s1", "i.png", "p1"), listOf(stored.id, stored.imageUrl, stored.productId))
        products.load()
        assertTrue(products.getAll().first().isEmpty())
    }

    @Test
    fun chunkedLimitsAndDeleteBySeriesOrCategory() {
        val db = db()
        repeat(7) { i ->
            db.desktopWallpaperQueries.upsert(i.toLong(), null, "t", "u", if (i < 3) "A" else "B", "d$i", "2024-0$i",
                false, 0, null, null, null)
            db.seriesQueries.insertSeries(i.toLong(), null, "t", "u", "S${i % 2}", "s$i", "2024-$i", null, true, 0,
                null, null, null)
        }
        assertEquals(5, db.desktopWallpaperQueries.getChunked().executeAsList().size)
        db.desktopWallpaperQueries.deleteBySeries("A")
        assertEquals(4, db.desktopWallpaperQueries.getAll().executeAsList().size)
        assertEquals("s3", db.seriesQueries.getSeriesById("s3").executeAsOne().id)
        db.seriesQueries.deleteBySeries("S1")
        assertEquals(listOf("s6", "s4", "s2", "s0"), db.seriesQueries.getAllMainSeries().executeAsList().map { it.id })
    }

    @Test
    fun forYouLiveAndRemixRowsReadBackAndDeleteByCategory() {
        val db = db()
        listOf("Cats", "Dogs").forEach { c ->
            db.forYouWallpaperQueries.insertEntity(1, null, "t", "u", c, "f$c", "2024", null, null, true, 0, null, null, null)
        }
        db.forYouWallpaperQueries.deleteByCategory("Cats")
        assertEquals(listOf("fDogs"), db.forYouWallpaperQueries.getAll().executeAsList().map { it.id })
        db.liveWallpaperQueries.insertOrReplace("l1", null, "v.mp4", null, "t", "Rain", false, null)
        assertEquals("v.mp4", db.liveWallpaperQueries.getById("l1").executeAsOne().video)
        db.userGeneratedRemixQueries.insert("r1", "img", null, false, "fDogs", "ForYou", "s", "2024", null, "fDogs")
        val remix = db.userGeneratedRemixQueries.getById("r1").executeAsOne().toUserRemixWallpaper()
        assertEquals(listOf("r1", "img", "fDogs"), listOf(remix.id, remix.url, remix.originalWallpaperId))
    }

    @Test
    fun userGenerationInsertUpdateAndReadBack() {
        val queries = db().userGenerationQueries
        queries.insertUserGeneration("g1", "img", null, false, "m", "2024", "cat")
        queries.updateUserGeneration("img2", "th", true, "m", "2024", "cat", "g1")
        val stored = queries.getById("g1").executeAsOne()
        assertEquals(listOf("img2", "th", true), listOf(stored.imageUrl, stored.thumbnailUrl, stored.isUpscaled))
    }

    @Test
    fun schemaMigratesFromVersionOne() {
        // Version 1 had no CommonWallpaper or DesktopWallpaper, and fewer columns in these three tables.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("SliderDatabase.db").apply { parentFile?.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE SeriesEntity (number INTEGER, author TEXT, thumbnail TEXT NOT NULL, url TEXT NOT NULL, series TEXT NOT NULL, id TEXT PRIMARY KEY, created TEXT NOT NULL, variantId TEXT, main INTEGER DEFAULT 1, applyCount INTEGER DEFAULT 0, trendingStage TEXT, tags TEXT)")
            it.execSQL("CREATE TABLE ForYouWallpaperEntity (number INTEGER, author TEXT, thumbnail TEXT NOT NULL, url TEXT NOT NULL, category TEXT NOT NULL, id TEXT PRIMARY KEY, created TEXT NOT NULL, relatedSeries TEXT, variantId TEXT, main INTEGER DEFAULT 1, applyCount INTEGER DEFAULT 0, trendingStage TEXT, tags TEXT)")
            it.execSQL("CREATE TABLE SliderEntity (id TEXT PRIMARY KEY, position INTEGER NOT NULL, title TEXT NOT NULL, description TEXT NOT NULL, foryou_wallpaper_id TEXT, series_wallpaper_id TEXT, image TEXT NOT NULL, wallpaper_type TEXT NOT NULL, wallpaper_id TEXT NOT NULL, wallpaper_categoryOrSeries TEXT NOT NULL)")
            it.execSQL("INSERT INTO SliderEntity VALUES ('old', 0, 't', 'd', NULL, NULL, 'i', 'Series', 'w', 'c')")
            it.version = 1
        }
        val db = db()
        assertEquals("", db.sliderEntityQueries.getAll().executeAsOne().wallpaper_url)
        db.commonWallpaperQueries.insert("1/Desktop", 1, 0, "c", "2024", "u", true, "sky", "t", null, "Desktop", null,
            null, true, "@me")
        assertEquals("@me", db.commonWallpaperQueries.search("sky").executeAsOne().authorSocial)
        db.desktopWallpaperQueries.upsert(1, null, "t", "u", "A", "d1", "2024", true, 0, null, null, "@d")
        assertEquals("@d", db.desktopWallpaperQueries.getById("d1").executeAsOne().authorSocial)
    }
}
