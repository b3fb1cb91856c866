/*
 * Runs each DAO implementation against a SliderDatabase built from the app's DriverFactory on the
 * Robolectric context, writing DTOs and reading back rows or mapped models. Each test calls db()
 * for its own database object, and where several DAOs must see the same rows they share one
 * instance. The last test first writes a version-1 SQLite file by hand and then opens it through
 * the driver, so the schema upgrade runs before the newer tables and columns are used.
 */
package app.wallpaper

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import app.cache.DriverFactory
import app.model.WallpaperType
import app.network.dto.AiGenerationDto
import app.network.dto.DesktopWallpaperDto
import app.network.dto.ForYouWallpaperDto
import app.network.dto.LiveWallpaperDto
import app.network.dto.OutputDto
import app.network.dto.RemixGenerationDto
import app.network.dto.RemixWallpaperRefDto
import app.network.dto.SearchWallpaperDto
import app.network.dto.SliderDto
import app.network.dto.SeriesWallpaperDto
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

/**
 * runBlocking lets the suspending DAO calls and Flow.first() run inline in each test.
 */
@RunWith(RobolectricTestRunner::class)
class LocalDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * Returns a new SliderDatabase over a new driver on every call.
     */
    private fun db() = SliderDatabase(DriverFactory(context).createDriver())

    /**
     * Derives the text fields from id: id "1" gives image "u1", thumbnail "t1", created "2024-01"
     * and number "1", and the type is stored by its name.
     */
    private fun search(id: String, type: WallpaperType, tags: String) = SearchWallpaperDto(
        id = id, category = "Nature", image = "u$id", thumbnail = "t$id", applyCount = 1, created = "2024-0$id",
        main = true, tags = tags, trending = "None", type = type.name, number = id,
    )

    @Test
    fun favouriteTogglesPerIdAndType() = runBlocking {
        val favourites = FavouriteDaoImpl(db())
        // Favourites are keyed by id and type together.
        favourites.insertFavourite(id = "7", type = WallpaperType.Series, timestamp = "2024-05-01")
        assertTrue(favourites.observeIsFavourite("7", WallpaperType.Series).first())
        // The same id under another type is not a favourite.
        assertFalse(favourites.observeIsFavourite("7", WallpaperType.ForYou).first())
        // The timestamp given at insert reads back as created.
        assertEquals("2024-05-01", favourites.getFavourite("7", WallpaperType.Series)?.created)
        favourites.deleteFavourite("7", WallpaperType.Series)
        assertFalse(favourites.observeIsFavourite("7", WallpaperType.Series).first())
        assertNull(favourites.getFavourite("7", WallpaperType.Series))
    }

    @Test
    fun searchFindsByTextAndListsByType() = runBlocking {
        val store = CommonWallpaperDaoImpl(db())
        store.insertAll(listOf(search("1", WallpaperType.Series, "ocean"), search("2", WallpaperType.ForYou, "forest")))
        // Stored ids join id and type, so "1" of type Series becomes "1/Series"; only that row
        // matches "ocean".
        assertEquals(listOf("1/Series"), store.observeSearch("ocean").first().map { it.id })
        // An empty search term returns every row.
        assertEquals(2, store.observeSearch("").first().size)
        val series = store.loadByFilter(WallpaperType.Series).map { it.toWallpaper() }
        // toWallpaper gives back the plain id "1" and puts the category into categoryOrSeries.
        assertEquals(listOf("1" to "Nature"), series.map { it.id to it.categoryOrSeries })
        store.deleteAll()
        assertTrue(store.observeSearch("").first().isEmpty())
    }

    @Test
    fun seriesProductsInsertAndClear() = runBlocking {
        val products = SeriesCollectionDaoImpl(db())
        // Per the assertion below, the sixth argument "s1" becomes the id, the third the imageUrl
        // and the fourth the productId.
        products.insertAll(listOf(SeriesDto("Neon", "d", "i.png", "p1", true, "s1", "2024", 4, false)))
        val stored = products.getAll().first().single()
        assertEquals(listOf("s1", "i.png", "p1"), listOf(stored.id, stored.imageUrl, stored.productId))
        products.deleteAll()
        assertTrue(products.getAll().first().isEmpty())
    }

    /**
     * Thumbnail "t"+id and url "u"+id; for example "f3" gets thumbnail "tf3", which the slider
     * test reads back as the slide's image.
     */
    private fun forYou(id: String, category: String) = ForYouWallpaperDto(1, null, "t$id", "u$id", category, id, "2024-$id", null,
        main = true, applyCount = 0)

    @Test
    fun chunkedLimitsAndDeleteBySeriesOrCategory() = runBlocking {
        val db = db()
        val desktop = DesktopWallpaperDaoImpl(db)
        val series = SeriesWallpaperDaoImpl(db)
        val forYou = ForYouWallpaperDaoImpl(db)
        // Seven desktop rows: d0 to d2 in "A" and d3 to d6 in "B".
        desktop.insertAll((0..6).map { DesktopWallpaperDto(it, null, "t", "u", if (it < 3) "A" else "B", "d$it", "2024-0$it", applyCount = 0) })
        // Even numbers get "S0" and odd numbers "S1".
        series.insertAll((0..6).map { SeriesWallpaperDto(it, null, "S${it % 2}", "t", "u", "s$it", "2024-$it", main = true, applyCount = 0) })
        forYou.insertAll(listOf(forYou("f1", "Cats"), forYou("f2", "Dogs")))
        // observeChunked returns five of the seven rows.
        assertEquals(5, desktop.observeChunked().first().size)
        desktop.deleteBySeries("A")
        // Deleting "A" removes its three rows and leaves four.
        assertEquals(4, desktop.loadAll().size)
        assertEquals("s3", series.loadById("s3")?.id)
        series.deleteBySeries("S1")
        // Removing "S1" leaves the even rows, read back in descending order.
        assertEquals(listOf("s6", "s4", "s2", "s0"), series.getAll().first().map { it.id })
        forYou.deleteByCategory("Cats")
        assertEquals(listOf("f2"), forYou.getAll().first().map { it.id })
        assertNull(forYou.loadById("f1"))
    }

    @Test
    fun liveGenerationRemixAndSliderRowsReadBack() = runBlocking {
        val db = db()
        LiveWallpaperDaoImpl(db).insertAll(listOf(LiveWallpaperDto("l1", "2024", "v.mp4", null, "t", "Rain", isFree = false)))
        // isFree = false maps to premium = true.
        assertEquals(true, LiveWallpaperDaoImpl(db).loadById("l1")?.toLiveWallpaper()?.premium)
        val generations = UserAiGenerationDaoImpl(db)
        generations.insertAll(listOf(AiGenerationDto("g1", "img", null, false, "m", "2024", "cat")))
        // update writes back a modified copy of the loaded row.
        generations.update(generations.loadById("g1")!!.copy(imageUrl = "img2", isUpscaled = true))
        assertEquals("img2" to true, generations.loadById("g1")!!.let { it.imageUrl to it.isUpscaled })
        // A remix with one output; its reference carries both the original id and an embedded
        // ForYou DTO.
        UserRemixGenerationDaoImpl(db).insert(RemixGenerationDto("r1", listOf(OutputDto("out", false)), null, "ForYou", "s", "2024",
            RemixWallpaperRefDto(RemixWallpaperRefDto.Original("f2"), forYou = forYou("f2", "Dogs"))))
        // url comes from the output and originalWallpaperId from the reference.
        val remix = UserRemixGenerationDaoImpl(db).loadById("r1")!!.toUserRemixWallpaper()
        assertEquals(listOf("r1", "out", "f2"), listOf(remix.id, remix.url, remix.originalWallpaperId))
        // Inserting a slide also stores its wallpaper through the CommonWallpaperDaoImpl passed
        // in, as the last assertion shows.
        SliderDaoImpl(db, CommonWallpaperDaoImpl(db)).insertAll(listOf(SliderDto(9, 2, null, "Title", "Desc", forYou("f3", "Cats"), null, "open", "x")))
        val slider = SliderDaoImpl(db, CommonWallpaperDaoImpl(db)).getAll().first().single()
        // The numeric id 9 reads back as "9"; the image, wallpaper id, category and type all come
        // from the embedded f3 DTO.
        assertEquals(listOf("9", "Title", "tf3", "f3", "Cats", "ForYou"), listOf(slider.id, slider.title, slider.image, slider.wallpaper_id,
            slider.wallpaper_categoryOrSeries, slider.wallpaper_type))
        assertEquals(listOf("f3/ForYou"), CommonWallpaperDaoImpl(db).observeSearch("").first().map { it.id })
    }

    @Test
    fun schemaMigratesFromVersionOne() {
        // Version 1 had no CommonWallpaper or DesktopWallpaper, and fewer columns in these three tables.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("SliderDatabase.db").apply { parentFile?.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE SeriesEntity (number INTEGER, author TEXT, thumbnail TEXT NOT NULL, url TEXT NOT NULL, series TEXT NOT NULL, id TEXT PRIMARY KEY, created TEXT NOT NULL, variantId TEXT, main INTEGER DEFAULT 1, applyCount INTEGER DEFAULT 0, trendingStage TEXT, tags TEXT)")
            it.execSQL("CREATE TABLE ForYouWallpaperEntity (number INTEGER, author TEXT, thumbnail TEXT NOT NULL, url TEXT NOT NULL, category TEXT NOT NULL, id TEXT PRIMARY KEY, created TEXT NOT NULL, relatedSeries TEXT, variantId TEXT, main INTEGER DEFAULT 1, applyCount INTEGER DEFAULT 0, trendingStage TEXT, tags TEXT)")
            it.execSQL("CREATE TABLE SliderEntity (id TEXT PRIMARY KEY, position INTEGER NOT NULL, title TEXT NOT NULL, description TEXT NOT NULL, foryou_wallpaper_id TEXT, series_wallpaper_id TEXT, image TEXT NOT NULL, wallpaper_type TEXT NOT NULL, wallpaper_id TEXT NOT NULL, wallpaper_categoryOrSeries TEXT NOT NULL)")
            // One existing slide, so the upgrade has to fill the column it adds for rows already
            // present.
            it.execSQL("INSERT INTO SliderEntity VALUES ('old', 0, 't', 'd', NULL, NULL, 'i', 'Series', 'w', 'c')")
            // Sets SQLite's user_version, which is how the driver sees this file as version 1 when
            // it opens it.
            it.version = 1
        }
        val db = db()
        // After the upgrade, the old slide has wallpaper_url set to "" rather than null.
        assertEquals("", db.sliderEntityQueries.getAll().executeAsOne().wallpaper_url)
        // The final argument, "@me", reads back as authorSocial, a column added after version 1.
        db.commonWallpaperQueries.insert("1/Desktop", 1, 0, "c", "2024", "u", true, "sky", "t", null, "Desktop", null,
            null, true, "@me")
        assertEquals("@me", db.commonWallpaperQueries.search("sky").executeAsOne().authorSocial)
        // DesktopWallpaper did not exist in version 1, so this write only works on the table the
        // upgrade creates.
        db.desktopWallpaperQueries.upsert(1, null, "t", "u", "A", "d1", "2024", true, 0, null, null, "@d")
        assertEquals("@d", db.desktopWallpaperQueries.getById("d1").executeAsOne().authorSocial)
    }
}
