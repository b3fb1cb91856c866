/*
 * Builds VideoWallpaperComponent by hand over the graph's database, API, auth gateway and
 * preferences, and fills the live list by refreshing the store. The component works on real
 * threads, while Robolectric's main looper moves only when advanced. So every wait either polls
 * against a real-time timeout or runs the looper through idleUntil. Rows inserted straight into
 * the DAO reach component.wallpapers the same way as refreshed ones, which lets a test add an
 * entry whose video fails.
 */
package video.wallpaper

import android.os.Looper
import app.WiredGraphTest
import app.core.AppRepository
import app.di.AppComponent
import app.favourites.LiveWallpaperRepository
import app.favourites.WallpapersParam
import app.generation.LockState
import app.paywall.EntitlementRepository
import app.preview.WallpaperState
import app.network.dto.LiveWallpaperDto
import app.wallpaper.LiveWallpaperDaoImpl
import app.wallpaper.UserAiGenerationDaoImpl
import app.wallpaper.CommonWallpaperDaoImpl
import app.wallpaper.UserRemixGenerationDaoImpl
import app.wallpaper.DesktopWallpaperDaoImpl
import app.wallpaper.WallpaperItemRepository
import app.wallpaper.ForYouWallpaperDaoImpl
import app.wallpaper.WallpaperSeriesRepository
import app.wallpaper.SeriesWallpaperDaoImpl
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import androidx.media3.common.Player
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import state.PlayerFailedEvent
import state.PlayerIdleEvent
import wallpaper.WallpaperCard
import java.io.File
import java.time.Duration

/** The live wallpaper component, built with the arguments the graph gives it, over the live list from the store. */
@RunWith(RobolectricTestRunner::class)
class VideoWallpaperComponentTest : WiredGraphTest() {
    /**
     * One DAO is shared by both repositories and by the tests' own inserts.
     */
    private val live = LiveWallpaperDaoImpl(db)
    private val media = AppComponent(context)
    private val cache = media.provideCache(context)
    private var paywallOpened = 0
    /**
     * Lazy, so the component and its repositories are created on first use, once per test
     * instance.
     */
    private val component by lazy {
        VideoWallpaperComponent(
            DefaultComponentContext(LifecycleRegistry()), "lw1", { paywallOpened++ }, gateway,
            AppRepository(dispatchers, api, userData, gateway, prefs, ForYouWallpaperDaoImpl(db), SeriesWallpaperDaoImpl(db),
                DesktopWallpaperDaoImpl(db), CommonWallpaperDaoImpl(db), live, WallpaperSeriesRepository(db),
                WallpaperItemRepository(db), UserAiGenerationDaoImpl(db), UserRemixGenerationDaoImpl(db), appInfo),
            app.core.FavouritesRepository(userData, dispatchers, favourites, gateway, SeriesWallpaperDaoImpl(db),
                ForYouWallpaperDaoImpl(db), DesktopWallpaperDaoImpl(db), live, system),
            prefs, EntitlementRepository(userData), media.provideCacheFactory(media.provideHttpFactory(), cache), dispatchers,
        )
    }

    /**
     * Fetches the live list from the backend into the DAO, waits up to 5 s until the component
     * shows both entries, and returns that list.
     */
    private fun loaded() = runBlocking {
        LiveWallpaperRepository(api, prefs, live).store.fresh(WallpapersParam())
        withTimeout(5000) { component.wallpapers.first { it.size == 2 } }
    }

    @After
    fun releaseCache() = cache.release()

    @Test
    fun freeItemsAreUnlockedAndPrimeUnlocksTheRestOnceSignedIn() = runBlocking {
        loaded()
        // Before sign-in the map holds lw1 alone, as Unlocked; lw2 has no entry.
        assertEquals(mapOf("lw1" to LockState.Unlocked), withTimeout(5000) { component.lockStates.first { it != null } })
        // The unlocked series is written to the local user's document before sign-in, so sign-in
        // finds prime already unlocked and lw2 turns Unlocked.
        firestore.collection("users").document(FirebaseAuth.LOCAL_UID).set(mapOf("unlockedSeries" to listOf("prime")))
        gateway.signInWithGoogle("local-google-id-token", null).getOrThrow()
        withTimeout(5000) { component.lockStates.first { it?.get("lw2") == LockState.Unlocked } }
        component.openPaywall()
        assertEquals(1, paywallOpened)
    }

    @Test
    fun audioAndLiveWallpaperFlagsReadBackUnderTheirNames() = runBlocking {
        component.setAudioEnabled(false)
        component.setLiveWallpaperActive()
        // DataStore's data flow, started while a write is under way, can take the old value with the new version and
        // then skip the write's update: the component's flows are read once both values are stored.
        idleUntil { runBlocking { !prefs.isMuted.first() && prefs.liveWallpaperNoticeShown.first() } }
        // Read off the main thread, while the test runs the main looper.
        val read = async(Dispatchers.Default) { component.isMuted.first { it == false }; component.liveWallpaperActive.first { it == true } }
        idleUntil { read.isCompleted }
    }

    @Test
    fun downloadSavesTheVideoAndHandsOnItsCard() = runBlocking {
        val item = loaded().first { it.id == "lw1" }
        val card = CompletableDeferred<WallpaperCard>()
        component.downloadVideo(context, item) { card.complete(it) }
        val saved = withTimeout(5000) { card.await() }
        // Only the uri is unknown in advance: the title is Live 1, the same uri fills both fields,
        // and the source is EXTERNAL.
        assertEquals(WallpaperCard("Live 1", saved.uri, saved.uri, WallpaperCard.Source.EXTERNAL), saved)
        // The video is saved under the item's id, lw1.mp4, in filesDir.
        assertTrue(File(context.filesDir, "lw1.mp4").length() > 0)
        // The apply report arrives after the save, so downloadState is read only once the backend
        // has it; polled in real time.
        withTimeout(5000) { while (backend.reports.none { it.startsWith("report/apply/lw1") }) Thread.sleep(20) }
        assertEquals(WallpaperState.Idle, component.downloadState)

        // Inserted straight into the DAO, this entry points at gone.mp4 on the backend and becomes
        // the third list item.
        live.insertAll(listOf(LiveWallpaperDto("gone", "2026", "${backend.url}gone.mp4", null, "t", "Gone", isFree = true)))
        val gone = withTimeout(5000) { component.wallpapers.first { it.size == 3 } }.first { it.id == "gone" }
        component.downloadVideo(context, gone) { }
        // The report is sent for the failing download too, and the state then reads Failed.
        withTimeout(5000) { while (backend.reports.none { it.startsWith("report/apply/gone") }) Thread.sleep(20) }
        assertEquals(WallpaperState.Failed, component.downloadState)
    }

    @Test
    fun theVideoPlaysAndAMissingOneIsReportedAsFailedThenIdle() = runBlocking {
        loaded()
        component.playWallpaperAt(context, 0)
        val player = requireNotNull(component.playerState.value.player)
        // idleUntil advances the main looper while it polls for readiness.
        idleUntil { player.playbackState == Player.STATE_READY }
        live.insertAll(listOf(LiveWallpaperDto("gone", "2026", "${backend.url}gone.mp4", null, "t", "Gone", isFree = true)))
        val list = withTimeout(5000) { component.wallpapers.first { it.size == 3 } }
        // The same player is kept and moved to the new index, so its error can be read from it
        // below.
        component.playWallpaperAt(context, list.indexOfFirst { it.id == "gone" })
        idleUntil { player.playerError != null }
        // Collection starts only once the collector is subscribed, so the events from
        // reportPlayerError cannot be emitted before anyone listens.
        val subscribed = CompletableDeferred<Unit>()
        // take(2) ends the collection after the failure and idle events.
        val events = async(Dispatchers.IO) { component.events.onSubscription { subscribed.complete(Unit) }.take(2).toList() }
        subscribed.await()
        component.reportPlayerError()
        idleUntil { events.isCompleted }
        // The failure event carries the player error's message and code, and PlayerIdleEvent
        // follows it.
        assertEquals(listOf(PlayerFailedEvent(player.playerError?.message.toString(), player.playerError!!.errorCode), PlayerIdleEvent), events.await())
        component.releasePlayer(false)
        assertEquals(null, component.playerState.value.player)
    }

    /**
     * Polls for up to 10 s of real time. Each round advances the main looper by 50 ms of virtual
     * time and sleeps 20 ms. A final check fails the test if the condition still does not hold.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {  shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        assertTrue(done())
    }
}
