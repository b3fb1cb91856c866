/*
 * Calls every WallpaperApi endpoint through the HTTP client that the app's NetworkModule builds,
 * pointed at a local BackendStub server. The tests check both the decoded answers and what the
 * server recorded: its fixed data for reads, its vote, count, report and upscale logs for writes,
 * and entitlements before and after a grant.
 */
package app.datasource.network

import app.di.NetworkModule
import app.model.AppInfo
import app.model.VoteStatus
import app.network.dto.WallpaperApi
import backend.BackendStub
import kotlinx.coroutines.runBlocking
import network.request.GenerateImageRequest
import network.request.GeneratePromptRequest
import network.request.GrantPurchaseRequest
import network.request.IdRequest
import network.request.RemixWallpaperBody
import network.request.ReportRequest
import network.request.UpscaleImageBody
import network.request.VoteRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platform.AndroidSystemInfo

/** WallpaperApiImpl on the client the app builds (NetworkModule, createHttpClient), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class WallpaperApiImplTest {
    /**
     * JUnit builds a new instance per test, so each test starts its own server and closes it in
     * stop().
     */
    private val backend = BackendStub().start()

    /**
     * Builds a fresh client on each call. Tests call it only after pointAppAtStub has set the
     * backend property.
     */
    private fun api(): WallpaperApi = AndroidSystemInfo().let {
        WallpaperApiImpl(object : NetworkModule {}.provideHttpClient(it, AppInfo(1, "1.0", false)), it)
    }

    @Before
    fun pointAppAtStub() {
        System.setProperty("welridex.backend", backend.url)
    }

    @After
    fun stop() {
        System.clearProperty("welridex.backend")
        backend.close()
    }

    @Test
    fun readsEachFamily() = runBlocking {
        val api = api()
        assertEquals(3, api.getLatestDesktopWallpapers().totalCount)
        assertEquals(listOf("d1", "d2", "d3"), api.getDesktopWallpapers(seriesProductId = "neon").map { it.id })
        assertEquals(listOf("s3", "s4"), api.getSeriesWallpapers(seriesProductId = "ocean").map { it.id })
        assertEquals(4, api.getLatestForYouWallpapers().wallpapers.size)
        assertEquals(2, api.getLiveWallpapers().size)
        assertEquals("fy1", api.getSliders()[0].forYouWallpaperDto?.id)
        assertEquals(8, api.getAllWallpapers().size)
        assertEquals(listOf("neon"), api.searchWallpapersByTag("ne"))
        assertEquals("First week free", api.getAppState().offerString)
        // Four list sizes are checked in one assertion: models, remix styles, recommended
        // wallpapers and series collections.
        assertEquals(listOf(2, 3, 2, 2), listOf(api.getAiModels().size, api.getRemixStyles().size,
            api.getRecommendedWallpapers().size, api.getSeriesCollections().size))
        assertEquals("fy2", api.getForYouItem("fy2").id)
        assertEquals(listOf("s1", "s2"), api.getSeries("u1", "neon").map { it.id })
        // The For You lookup for "fy9" returns nothing and the series lookup returns s1, so the
        // joined list is just ["s1"].
        assertEquals(listOf("s1"), api.getForYouWallpaperIds(IdRequest(listOf("fy9"))).map { it.id } +
            api.getSeriesWallpaperIds(IdRequest(listOf("s1"))).map { it.id })
        // The server logs each id lookup as family:id in call order, including the one that found
        // nothing.
        assertEquals(listOf("for_you:fy9", "series:s1"), backend.idLookups)
    }

    @Test
    fun writesAreRecordedAndGenerationsComeBack() = runBlocking {
        val api = api()
        assertTrue(api.voteSeriesCollection(VoteRequest(listOf("neon", "ocean"))).success)
        api.incrementSeriesApplyCount("s1")
        api.incrementForYouDownloadCount("fy1")
        api.reportIssue("remix", "remix-c1", "owner1", ReportRequest("Spam", null))
        api.reportContentApply("s1", ReportRequest(paidUser = true))
        assertEquals(listOf(listOf("neon", "ocean")), backend.votes)
        // Each increment is recorded by its request path with a count of 1.
        assertEquals(mapOf("series/increment_apply_count/s1" to 1, "for_you/increment_download_count/fy1" to 1), backend.counts)
        // The report bodies show the JSON encoding: the null second field of ReportRequest is left
        // out, and paidUser is sent as paid_user.
        assertEquals(listOf("report/remix/remix-c1/owner1 {\"report\":\"Spam\"}", "report/apply/s1 {\"paid_user\":true}"), backend.reports)
        assertEquals(200, api.requestPrompt(GeneratePromptRequest("lake")).code)

        val generated = api.createAiGeneration(GenerateImageRequest(false, "u1", "a red fox", "flux")).data!!
        // The generated image is hosted on the same server, so its URL starts with the server's
        // base URL.
        assertTrue(generated.imageUrl.startsWith(backend.url))
        assertEquals(listOf(generated.id), api.getUserGenImages("u1").map { it.id })
        val remix = api.uploadRemix(RemixWallpaperBody("u1", "s1", "u", "t", "Anime", "Series", "HIGH", "neon")).data!!
        // toEntity carries the remix's source series wallpaper id into the serieswallpaper_id
        // column.
        assertEquals("s1", remix.toEntity().serieswallpaper_id)
        assertEquals(listOf(remix.id), api.getUserGenRemixes("u1").map { it.id })
        assertEquals(200, api.upscaleGenImage(UpscaleImageBody(false, "u1", generated.id, generated.imageUrl)).code)
        assertEquals(listOf("remix/v2/upscale ${generated.id}"), backend.upscales)
    }

    @Test
    fun purchaseRefreshAnswersWhatWasGranted() = runBlocking {
        val api = api()
        assertEquals(emptyList<String>(), api.refreshPurchase("u2").data!!.entitlements)
        val granted = api.grantPurchase(GrantPurchaseRequest("u2", "neon")).data!!
        assertEquals(VoteStatus.CAN_CAST, granted.toVoteStatus())
        assertEquals(listOf("neon"), api.refreshPurchase("u2").data!!.entitlements)
    }

    @Test
    fun missingItemFails() = runBlocking {
        // A refused connection fails as well, but only after the client's five retries (about a minute).
        try {
            api().getForYouItem("nope")
            // fail throws AssertionError, which is an Error rather than an Exception, so the catch
            // below does not swallow it if the call succeeds.
            fail("a missing item decoded")
        } catch (expected: Exception) {
        }
    }
}
