/*
 * Exercises the auth gateway end to end: Google sign-in creating or reading the Firestore user and
 * merging local favourites, logout versus account deletion, and the SyncUserData worker built
 * through the app's worker factory. Each step is checked by reading the user document directly.
 */
package app.auth2

import app.WiredGraphTest
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.di.AppModule
import app.di.createAppModule
import app.di.getSettingsStore
import app.model.AuthState
import app.model.WallpaperType
import com.google.firebase.auth.FirebaseAuth
import com.onesignal.OneSignal
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.UserPreferences
import welridex.ai.TrueAIApp
import welridex.ai.datasource.network.worker.SyncUserData

/** Sign-in, the post-sign-in setup, log out, delete account and the sync worker, wired as the app graph wires them. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest : WiredGraphTest() {
    /**
     * The document the gateway writes for the signed-in user. It is built once per test instance
     * and read after each step.
     */
    private val userDoc = firestore.collection("users").document(FirebaseAuth.LOCAL_UID)

    @Test
    fun signInCreatesOrReadsTheUserAndMergesFavourites() = runBlocking {
        // Inserted before sign-in, so this local favourite must be uploaded into the newly created
        // user.
        favourites.insertFavourite("7", WallpaperType.Series, "2024-05-01T00:00:00Z")
        assertEquals(FirebaseAuth.LOCAL_UID, gateway.signInWithGoogle("local-google-id-token", null).getOrThrow())
        val created = userDoc.get()
        assertEquals(FirebaseAuth.LOCAL_EMAIL, created.get<String>("email"))
        assertEquals("ANDROID", created.get<String>("lastSeenOs"))
        assertEquals(listOf(mapOf("id" to "7", "type" to "Series", "timestamp" to "2024-05-01T00:00:00Z")), created.getEncoded("favourites"))
        assertEquals(AuthState.Authenticated, gateway.getAuthStatus())
        assertTrue(gateway.observeAuthenticated().first())

        // An existing user is read, not rewritten; a stored entry with no id is skipped and the
        // local favourites still join the remote ones.
        val remote = listOf(mapOf("a" to "8", "b" to "ForYou", "c" to "2024-06-01T00:00:00Z"), mapOf("c" to "2024-06-02T00:00:00Z"))
        // Overwrites the document with prior data, then signs out directly on FirebaseAuth so that
        // the next sign-in runs the existing-user path.
        userDoc.set(mapOf("email" to "kept@localhost", "favourites" to remote, "unlockedSeries" to listOf("neon")))
        FirebaseAuth.getInstance().signOut()
        assertTrue(gateway.signInWithGoogle("local-google-id-token", null).isSuccess)
        val read = userDoc.get()
        assertEquals("kept@localhost", read.get<String>("email"))
        assertEquals(listOf("neon"), read.get<List<String>>("unlockedSeries"))
        // The stored list holds the two remote maps unchanged, followed by the local entry. Local
        // favourites are therefore appended after the remote ones.
        assertEquals(remote + mapOf("id" to "7", "type" to "Series", "timestamp" to "2024-05-01T00:00:00Z"), read.getEncoded("favourites"))
    }

    @Test
    fun logOutKeepsTheAccountAndDeleteAccountRemovesIt() = runBlocking {
        gateway.signInWithGoogle("local-google-id-token", null).getOrThrow()
        favourites.insertFavourite("7", WallpaperType.Series, "2024-05-01T00:00:00Z")
        // The favourite is added after sign-in, so logout's clearing of the local table is what
        // empties it below.
        gateway.logout()
        assertEquals(AuthState.UnAuthenticated, gateway.getAuthStatus())
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Logout leaves the Firestore document in place; only deleteAccount removes it.
        assertTrue(userDoc.get().exists)
        assertTrue(favourites.getAll().isEmpty())

        gateway.signInWithGoogle("local-google-id-token", null).getOrThrow()
        gateway.deleteAccount()
        assertFalse(userDoc.get().exists)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(gateway.observeAuthenticated().first())
    }

    @Test
    fun syncWorkerDoesNothingSignedOutAndRunsTheSetupSignedIn() = runBlocking {
        // The worker as the app's own WorkerFactory builds it, on the app graph's preferences.
        val app = context as TrueAIApp
        val appPrefs = UserPreferences(getSettingsStore(app))
        val worker = {
            TestListenableWorkerBuilder<SyncUserData>(app).setWorkerFactory(app.workManagerConfiguration.workerFactory).build()
        }
        // Sets a known external id so the assert shows whether the worker logged OneSignal in;
        // while signed out it stays "nobody".
        OneSignal.login("nobody")
        assertEquals(ListenableWorker.Result.success(), worker().doWork())
        assertEquals("nobody", OneSignal.externalId)

        // Signs in through an AppModule created from the app rather than through the base class's
        // gateway.
        AppModule::class.createAppModule(app).authorizationGateway.signInWithGoogle("local-google-id-token", null).getOrThrow()
        OneSignal.login("nobody")
        // Zeroing the balance first means the 5 read below can only come from the worker's
        // purchase refresh.
        appPrefs.setTotalSparks(0)
        assertEquals(ListenableWorker.Result.success(), worker().doWork())
        assertEquals(FirebaseAuth.LOCAL_UID, OneSignal.externalId)
        assertEquals(5, appPrefs.totalSparks.first()) // the purchase refresh stored the backend's balance
    }
}
