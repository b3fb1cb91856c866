/*
 * Drives the started app through account jobs with JobsBase helpers. It checks each outcome on
 * screen, in toasts, in FirebaseAuth and Firestore, and in what the backend recorded. Several jobs
 * share generate, which signs in, makes one Dream image and opens it, so their later steps start
 * on the result screen.
 */
package welridex.ai.jobs

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import com.google.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import java.util.concurrent.CountDownLatch
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import signin.SignInContract

/** Jobs 3-5, 13, 20-22, 26, 27 and 29 from the start: signing in and out, deleting the account, the user's remixes, generation and its result's report and upscale, remix, restoring a purchase. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : JobsBase() {
    /**
     * Otherwise a failure code set in one test would fail the next test's sign-in.
     */
    @After fun noSignInFailure() { SignInContract.nextFailureCode = null }

    /**
     * Whether Firestore holds the document for FirebaseAuth.LOCAL_UID.
     */
    private fun userExists() = runBlocking { Firebase.firestore.collection("users").document(FirebaseAuth.LOCAL_UID).get().exists }

    @Test
    fun job3_googleSignInCreatesTheUserAndClosesTheSheet() {
        signIn()
        assertTrue(userExists())
        openMenu()
        waitForTexts("Log Out")
    }

    @Test
    fun job3_aFailedSignInShowsItsCodeAndStaysSignedOut() {
        // The next Google sign-in fails with code 7, and the toast must show that code.
        SignInContract.nextFailureCode = 7
        openMenu()
        click("Log In")
        click("Continue with Google")
        waitFor { ShadowToast.showedToast("Something went wrong, Code: 7") }
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun job4_logOutSignsOutWithOneToast() {
        signIn()
        openMenu()
        click("Log Out")
        waitFor { ShadowToast.showedToast("Successfully logged out!") }
        // Exactly one toast: the logout message and no other.
        assertEquals(1, ShadowToast.shownToastCount())
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Logging out leaves the user's document in place.
        assertTrue(userExists())
    }

    @Test
    fun job5_deleteAccountAfterItsConfirmDialog() {
        signIn()
        openMenu()
        click("Advance Settings")
        clickDesc("Delete Account")
        waitForTexts("Are you sure you want to delete your account?")
        // The dialog alone deletes nothing.
        assertTrue(userExists())
        click("Delete")
        // Polls until the document is gone, then checks that the user is also signed out.
        waitFor { !userExists() }
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun job13_mineAsksSignedOutAndListsTheUsersRemixesSignedIn() {
        openTab("Search")
        click("Mine")
        waitForTexts("Sign in to explore the power of remixing")
        signIn("Sign in")
        click("Mine")
        // Once signed in, Mine requests the user's data by id; the failure message lists every
        // request made.
        waitFor(message = { "${backend.requests}" }) { backend.requests.any { it.endsWith("user/${FirebaseAuth.LOCAL_UID}") } }
    }

    @Test
    fun job29_restoreFromTheAboutSheetShowsLoadingThenSuccessToasts() {
        signIn()
        openMenu()
        // The server answers once the loading toast has shown (a fast answer may come before the screen sees loading).
        val gate = CountDownLatch(1).also { backend.hold = "purchase/refresh/${FirebaseAuth.LOCAL_UID}" to it }
        click("Restore Purchase")
        waitFor { ShadowToast.showedToast("Refreshing purchase...") }
        // Opened only after the loading toast was seen, so the success toast must come after it.
        gate.countDown()
        waitFor { ShadowToast.showedToast("Purchase restored!") }
    }

    /** Signed in, generates "a red fox" with the Dream model and opens the result from the status banner. */
    private fun generate(): Map<String, Any?> {
        signIn()
        typePrompt("a red fox")
        click("Dream")
        click("Generate")
        // Waits until the backend has stored an image for the user before the View action is used.
        waitFor { backend.userImages[FirebaseAuth.LOCAL_UID].orEmpty().isNotEmpty() }
        clickDesc("View")
        // single() requires exactly one image. The wait ends when its id and the result screen's
        // Generate Similar Art text show.
        return backend.userImages.getValue(FirebaseAuth.LOCAL_UID).single().also { waitForTexts(it["id"] as String, "Generate Similar Art") }
    }

    @Test
    fun job26_job27_aPromptIsEnhancedAndGeneratedWithTheChosenModelAndOpensFromTheBanner() {
        val made = generate()
        // The backend received the prompt as typed, while the stored image holds the enhanced text
        // and the model chosen with Dream.
        assertEquals(listOf("a red fox"), backend.prompts)
        assertEquals("a red fox, highly detailed, vivid colours" to "dream", made["prompt"] to made["model"])
    }

    @Test
    fun job20_reportWithOtherNeedsATextThenReachesTheBackend() {
        val made = generate()
        clickDesc("Report Issue")
        click("Other")
        // hasClickAction picks the Submit button out of any other node with that text, before any
        // reason text is typed.
        compose.onNode(hasText("Submit") and hasClickAction()).assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("not what I asked for")
        click("Submit")
        waitFor { backend.reports.isNotEmpty() }
        // The single report names the generated image and carries the typed text.
        assertTrue(backend.reports.single().let { it.contains(made["id"] as String) && it.contains("not what I asked for") })
    }

    @Test
    fun job21_upscaleSendsAFreeUserToThePaywall() {
        generate()
        click("Upscale")
        waitForTexts("Prime Lifetime")
        // The paywall shows, and no upscale request reaches the backend.
        assertTrue(backend.upscales.isEmpty())
    }

    @Test
    fun job26_withNoSparksLeftTheOutOfSparksSheetShows() {
        signIn()
        // The backend's balance for the user is set to zero before generating.
        backend.setSparks(FirebaseAuth.LOCAL_UID, 0)
        typePrompt("a red fox")
        click("Generate")
        waitForTexts("Purchase set of sparks")
        assertTrue(backend.userImages.isEmpty())
    }

    @Test
    fun job22_aPremiumUserRemixesAWallpaperInAStyleAndOpensTheResult() {
        signIn()
        openFromFeed("fy2", shown = "Remix")
        click("Remix")
        buyLifetime()
        // The preview reads the entitlements when it opens: back to Home, then open the wallpaper again.
        backToHome()
        openFromFeed("fy2", shown = "Remix")
        click("Remix")
        click("Anime")
        click("Generate")
        // Polled in real time; the failure message lists every request made.
        waitFor(message = { "${backend.requests}" }) { backend.requests.any { it.endsWith("app/remix") } }
        clickDesc("View")
        waitForTexts("Report Issue")
    }
}
