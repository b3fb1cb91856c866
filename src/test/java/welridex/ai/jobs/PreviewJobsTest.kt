package welridex.ai.jobs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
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

/** Jobs 15-23 (17 apart): the image preview opened from the feed or the lists, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class PreviewJobsTest : JobsBase() {
    @Test
    fun previewOpensAtTheChosenWallpaperAndSwipes() {
        openFromFeed("fy2")
        compose.waitUntil(10_000) { counter() == "2" }
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasContentDescription("Share"))).performTouchInput { swipeLeft() }
        compose.waitUntil(10_000) { counter() == "3" }
    }

    @Test
    fun shareHandsTheWallpaperToTheShareSheet() {
        openFromFeed("fy1")
        clickDesc("Share")
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(backend.url + "img/fy1.png", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun viewOriginalOfACommunityRemixOpensTheWallpaper() {
        openTab("Search")
        click("Community")
        clickDesc("remix-c1")
        waitForTexts("View Original")
        click("View Original")
        compose.waitUntil(10_000) { counter() == "1" }
    }

    @Test
    fun promptOfACommunityGenerationIsShownAndCopied() {
        openFromFeed("gen-c1", "Community Generations", "View Prompt")
        clickDesc("View Prompt")
        waitForTexts("a quiet lake")
        click("Copy Prompt")
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        compose.waitUntil(5_000) { clipboard.primaryClip?.getItemAt(0)?.text == "a quiet lake" }
    }

    @Test
    fun creatorCreditOpensTheCreatorsProfile() {
        openFromFeed("fy1")
        reelButton(2)
        waitForTexts("Visit")
        click("Visit")
        compose.waitForIdle()
        assertEquals(backend.url + "author/stub", started().dataString)
    }

    @Test
    fun relatedSeriesOpensTheSeriesList() {
        openFromFeed("fy1")
        reelButton(4)
        waitForTexts("s1", "s2")
        assertTrue("Share" !in allTexts())
    }
}
