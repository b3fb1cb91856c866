/*
 * Checks EntitlementRepository through the PurchaseManager interface, against Firebase Auth and a
 * Firestore user document whose unlockedSeries list decides access. Signed out, every query
 * reports an Error lock state. Signed in, a named series unlocks itself, "essential" unlocks any
 * series, and only "prime_lifetime" unlocks live wallpapers and ends free-user status. Offerings
 * are looked up by identifier in the StandInBilling definition.
 */
package app.paywall

import app.auth.provideAuthRepository
import app.generation.LockState
import app.network.dto.UserDataRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.revenuecat.purchases.kmp.StandInBilling
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EntitlementRepositoryTest {
    private val firestore = FirebaseFirestore()
    private val entitlements: PurchaseManager =
        EntitlementRepository(UserDataRepository(Firebase.provideAuthRepository(), firestore))

    /**
     * Signs in, then writes the user's document with set, which replaces the document whole, so
     * each call swaps the unlocked list instead of adding to it.
     */
    private fun signedInWith(vararg unlocked: String) = runBlocking {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null))
        firestore.collection("users").document(FirebaseAuth.LOCAL_UID).set(mapOf("unlockedSeries" to unlocked.toList()))
    }

    @Test
    fun signedOutUserHasNoPurchasesAndAnErrorLockState() = runBlocking {
        // Signs out first so that a user left by another test cannot leak in.
        FirebaseAuth.getInstance().signOut()
        assertEquals(emptyList<String>(), entitlements.getCurrentPurchases())
        assertTrue(entitlements.hasActiveSubscription() is LockState.Error)
        assertTrue(entitlements.getSeriesUnlockStatus("neon") is LockState.Error)
    }

    @Test
    fun seriesUnlockIndividuallyOrBySubscriptionAndLiveOnlyByPrime() = runBlocking {
        signedInWith("neon")
        assertEquals(LockState.Unlocked, entitlements.getSeriesUnlockStatus("neon"))
        assertEquals(LockState.Locked, entitlements.getSeriesUnlockStatus("ocean"))
        assertEquals(LockState.Locked, entitlements.hasActiveSubscription())
        assertEquals(LockState.Locked, entitlements.getLiveWallpaperStatus())

        // "essential" opens a series that is not in the list, yet it leaves live wallpapers locked
        // and the user still counted as free.
        signedInWith("essential")
        assertEquals(LockState.Unlocked, entitlements.getSeriesUnlockStatus("ocean"))
        assertEquals(LockState.Locked, entitlements.getLiveWallpaperStatus())
        assertTrue(entitlements.isFreeUser(entitlements.getCurrentPurchases()))

        signedInWith("prime_lifetime")
        assertEquals(LockState.Unlocked, entitlements.getLiveWallpaperStatus())
        assertFalse(entitlements.isFreeUser(entitlements.getCurrentPurchases()))
        // Signs out so that later tests start without this user.
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun offeringsAreReadFromTheBillingDefinition() {
        assertEquals("sparks", entitlements.getOffering(StandInBilling.offerings, "sparks")?.identifier)
        assertEquals("default", entitlements.getOffering(StandInBilling.offerings, "default")?.identifier)
        // An identifier that is not among the offerings gives null rather than an exception.
        assertNull(entitlements.getOffering(StandInBilling.offerings, "missing"))
    }
}
