/*
 * Tests the image preview opened from the home feed, the lists or Search: favourites, apply,
 * download, share, lock errors and the community actions. Side buttons are picked with reelButton
 * by their place above Share. Effects are checked outside the UI: favourite rows in the local
 * database, the backend's counts, the WallpaperManager flags a shadow records, MediaStore inserts
 * and the intents started. Tests that run a spinner wait with waitRunningLooper, which drives
 * Compose's clock and the main looper itself.
 */
package welridex.ai.jobs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.app.WallpaperManager
import android.os.Looper
import app.rootnavigation.RootChild
import java.time.Duration
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import wallpaper.WallpaperSetterTest
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 15-23: the image preview opened from the feed or the lists, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class PreviewJobsTest : JobsBase() {
    /**
     * Installs a new singleton image loader with its image decoder off; called before the preview
     * opens.
     */
    private fun noImageDecoder() = SingletonImageLoader.setUnsafe(ImageLoader.Builder(compose.activity).imageDecoderEnabled(false).build())
    private fun clickables() = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
    /**
     * The flags each wallpaper set passed, as recorded by the FlagsShadow on the WallpaperManager.
     */
    private fun flags() = Shadow.extract<WallpaperSetterTest.FlagsShadow>(WallpaperManager.getInstance(compose.activity)).flags
    /** While a spinner turns, compose never idles: this wait runs the main looper's tasks and frames itself, for 30 s of real time. */
    private fun waitRunningLooper(done: () -> Boolean) {
        // 300 rounds, each advancing Compose's clock one 16 ms frame, running the looper's due
        // tasks and checking, then sleeping 100 ms: 300 × 100 ms is the 30 s limit.
        repeat(300) {
            compose.mainClock.advanceTimeBy(16)
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
        throw AssertionError("not met in 30 s: ${allTexts()}")
    }
    /**
     * The text sits inside its button, so the unmerged tree is searched and the first match gets a
     * touch.
     */
    private fun clickApply() = compose.onAllNodesWithText("Apply", useUnmergedTree = true)[0].performClick()

    @Test
    fun favouriteFromThePreviewIsStoredInTheLocalDatabase() {
        openFromFeed("fy1")
        reelButton(1)
        // The favourite is stored with its id and the ForYou type.
        waitFor(10) { favourites().any { it.id == "fy1" && it.type == "ForYou" } }
    }

    @Test
    fun favouriteOfAPremiumSeriesWallpaperAsksASignedOutUserToSignInAndTheSignInKeepsThePreview() {
        openFromFeed("s1", "Premium")
        reelButton(1)
        waitForTexts("Continue with Google")
        // Nothing is stored while the sign-in is pending.
        assertTrue(favourites().isEmpty())
        // The sheet is already open, so no button is clicked first.
        signIn(null)
        // The sign-in step ends a second after its success: the sheet goes, the screen under it stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(root() is RootChild.Preview)
    }

    @Test
    fun applyToHomeWithFitSetsTheHomeWallpaperAndCountsTheApply() {
        noImageDecoder()
        openFromFeed("fy2")
        // The pager turns to the chosen page after it shows: until then the card applies the first one.
        waitFor { counter() == "2" }
        clickApply()
        // Fit is on by default: the wallpaper is cropped to the screen.
        waitFor { compose.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().isNotEmpty() }
        // The target card's buttons (Home, Lock, Both, External) are one node's only children, all without text, Home first.
        val targets = { clickables().map { it.parent!! }.distinctBy { it.id }.map { it.children }
            .firstOrNull { row -> row.size == 4 && row.all { SemanticsActions.OnClick in it.config && iconOnly(it) } } }
        waitFor { targets() != null }
        // The first of the four is the Home target.
        compose.click(targets()!![0])
        // Applying runs a spinner, so the looper is driven until the backend counted one apply for
        // this wallpaper.
        waitRunningLooper { backend.counts["for_you/increment_apply_count/fy2"] == 1 }
        // Only the home target was set, so the single recorded flag is the system one.
        assertEquals(listOf(WallpaperManager.FLAG_SYSTEM), flags())
    }

    @Test
    fun downloadAfterTheUsageReminderAndTheRewardedAdSavesTheImageAndCountsIt() {
        noImageDecoder()
        openFromFeed("fy1")
        // Three above Share is the download button.
        reelButton(3)
        waitForTexts("Usage Reminder")
        click("Acknowledged")
        waitForTexts("WATCH AD")
        click("WATCH AD")
        waitRunningLooper { backend.counts["for_you/increment_download_count/fy1"] == 1 }
        // single fails unless exactly one insert happened.
        val saved = shadowOf(compose.activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        // The image is saved to external images as a PNG.
        assertEquals("image/png", saved.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
    }

    @Test
    fun aPremiumSeriesWallpaperOfASignedOutUserShowsTheLockErrorAndIsNotApplied() {
        openFromFeed("s1", "Premium")
        waitForTexts("Apply", "\u26a0\ufe0f")
        clickApply()
        // Applying the locked wallpaper signed out shows this error text.
        waitForTexts("Something went wrong while refreshing your purchase, Please try again later.")
        // No wallpaper was set.
        assertTrue(flags().isEmpty())
    }

    @Test
    fun reportOfACommunityGenerationAsksASignedOutUserToSignIn() {
        // A community generation's preview shows "Report Issue" instead of Share.
        openFromFeed("gen-c1", "Community Generations", "Report Issue")
        clickDesc("Report Issue")
        waitForTexts("Continue with Google")
    }

    @Test
    fun previewOpensAtTheChosenWallpaperAndSwipes() {
        openFromFeed("fy2")
        // The preview opens at the second wallpaper; a left swipe turns it to the third.
        waitFor(10) { counter() == "2" }
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasContentDescription("Share"))).performTouchInput { swipeLeft() }
        waitFor(10) { counter() == "3" }
    }

    @Test
    fun shareHandsTheWallpaperToTheShareSheet() {
        openFromFeed("fy1")
        clickDesc("Share")
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share sheet wraps a send intent whose text is the image's address on the backend.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(backend.url + "img/fy1.png", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun viewOriginalOfACommunityRemixOpensTheWallpaper() {
        openTab("Search")
        // Search's Community tab lists the remixes.
        click("Community")
        clickDesc("remix-c1")
        waitForTexts("View Original")
        click("View Original")
        // The original opens in the preview at its first page.
        waitFor(10) { counter() == "1" }
    }

    @Test
    fun promptOfACommunityGenerationIsShownAndCopied() {
        openFromFeed("gen-c1", "Community Generations", "View Prompt")
        clickDesc("View Prompt")
        waitForTexts("a quiet lake")
        click("Copy Prompt")
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip may be written after the click returns, so the first clip item is polled.
        waitFor(5) { clipboard.primaryClip?.getItemAt(0)?.text == "a quiet lake" }
    }

    @Test
    fun creatorCreditOpensTheCreatorsProfile() {
        openFromFeed("fy1")
        reelButton(2)
        waitForTexts("Visit")
        click("Visit")
        compose.waitForIdle()
        // The Visit button opens the creator's profile on the backend.
        assertEquals(backend.url + "author/stub", started().dataString)
    }

    @Test
    fun relatedSeriesOpensTheSeriesList() {
        openFromFeed("fy1")
        reelButton(4)
        waitForTexts("s1", "s2")
        // The series list replaces the preview, so the preview's Share button is gone from every
        // window.
        assertTrue("Share" !in allTexts())
    }
}
