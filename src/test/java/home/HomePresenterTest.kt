/*
 * Builds HomePresenter instances through HomeGraphTest and polls their state flows with waitFor
 * until a wanted state appears, then checks what reached the backend or the cache. Several
 * presenters can exist in one test and share the database and preferences, so a vote status or
 * cached feed set up by one step is seen by the next.
 */
package home

import android.os.Looper
import app.generation.LoadState
import app.generation.LockState
import app.model.VoteStatus
import app.wallpaper.ForYouWallpaperDaoImpl
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HomePresenter built with the arguments the activity graph gives it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomePresenterTest : HomeGraphTest() {
    @Test
    fun feedSectionsComeFromTheStores() {
        val state = presenter().uiState
        // Waits until all eight sections hold at least one item.
        waitFor {
            with(state.value) {
                slides.isNotEmpty() && forYouWallpapers.isNotEmpty() && featuredSeries.isNotEmpty() &&
                    premiumWallpapers.isNotEmpty() && desktopWallpapers.isNotEmpty() && liveWallpapers.isNotEmpty() &&
                    communityGenerations.isNotEmpty() && aiModels.isNotEmpty()
            }
        }
        assertEquals(listOf("neon", "ocean"), state.value.featuredSeries.map { it.id }.sorted())
        assertTrue(state.value.forYouWallpapers.map { it.id }.containsAll(listOf("fy1", "fy2", "fy3")))
    }

    @Test
    fun voteSucceedsAndAFailedVoteKeepsItsError() {
        // Allows a vote before the presenter is built.
        runBlocking { prefs.setCanUserCastVote(VoteStatus.CAN_CAST) }
        val home = presenter()
        home.voteForSeries(listOf("neon", "ocean"))
        waitFor { home.voteState.value == LoadState.Success }
        assertEquals(listOf(listOf("neon", "ocean")), backend.votes)

        // Same setup, but the repository calls offlineApi, so the vote fails.
        val failing = presenter(repository(offlineApi))
        failing.voteForSeries(listOf("neon"))
        waitFor { failing.voteState.value is LoadState.Error }
        // Sleeping and draining the main looper lets any later update land before the check; the
        // error must still be there afterwards.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoadState.Error("Failed", true), failing.voteState.value)

        // With the status CASTED the vote ends in an error, and the backend still holds only the
        // first vote.
        runBlocking { prefs.setCanUserCastVote(VoteStatus.CASTED) }
        val voted = presenter()
        voted.voteForSeries(listOf("ocean"))
        waitFor { voted.voteState.value is LoadState.Error }
        assertEquals(1, backend.votes.size)
    }

    @Test
    fun aPullToRefreshWithTheBackendDownEndsAndKeepsTheCachedFeed() {
        val online = presenter()
        waitFor { online.uiState.value.forYouWallpapers.isNotEmpty() }
        // The repository stays online; only the stores get offlineApi.
        val home = presenter(network = offlineApi)
        home.refresh()
        waitFor { !home.refreshing.value }
        // The three rows the first presenter cached survive the failed refresh.
        assertEquals(3, runBlocking { ForYouWallpaperDaoImpl(db).getAll().first().size })
    }

    @Test
    fun signedOutIsLockedAndTheAdShowsOnEveryThirdAction() {
        val home = presenter()
        // Nobody signs in here, so the lock state settles to Locked.
        waitFor { home.lockState.value == LockState.Locked }
        var actions = 0
        repeat(6) { home.showAdThen { actions++ } }
        assertEquals(6, actions)
        // Six actions and two ads: one ad per three actions.
        assertEquals(2, adsShown)
    }

    @Test
    fun aSubscriptionUnlocks() {
        runBlocking {
            // Signs in and writes an unlockedSeries list to the user's document before the
            // presenter is built.
            gateway.signInWithGoogle("local-google-id-token", null).getOrThrow()
            firestore.collection("users").document(FirebaseAuth.LOCAL_UID).set(mapOf("unlockedSeries" to listOf("prime")))
        }
        val home = presenter()
        waitFor { home.lockState.value == LockState.Unlocked && home.uiState.value.unlockedSeries == listOf("prime") }
    }
}
