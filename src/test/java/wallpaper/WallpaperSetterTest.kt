/*
 * Runs WallpaperSetter against a WallpaperManager whose bitmap calls go to FlagsShadow. It checks
 * which wallpaper flags each target sets and what the External target starts. image writes a small
 * PNG into the cache directory and installs Coil's loader before each use.
 */
package wallpaper

import android.app.Application
import android.app.WallpaperManager
import android.content.Intent
import android.content.res.Resources
import android.content.Context
import android.graphics.Bitmap
import welridex.ai.clearFileProviderRoots
import androidx.test.core.app.ApplicationProvider
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import ui.about.WallpaperTarget
import java.io.File

/**
 * The plain Application replaces the manifest's application class, so the app's own startup does
 * not run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallpaperSetterTest.FlagsShadow::class], application = android.app.Application::class)
class WallpaperSetterTest {
    /** Robolectric's own wallpaper shadow needs API 36 classes; this one records the flags set. */
    @Implements(WallpaperManager::class)
    class FlagsShadow {
        /**
         * Filled in call order; the shadow belongs to the manager instance, which is where the
         * test extracts it from.
         */
        val flags = mutableListOf<Int>()
        /** The launcher's height hint, which fit crops to (Robolectric's wallpaper service gives 0). */
        @Implementation fun getDesiredMinimumHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
        /**
         * Records only the which argument and returns 1 as the wallpaper id.
         */
        @Implementation fun setBitmap(bitmap: Bitmap, crop: android.graphics.Rect?, backup: Boolean, which: Int): Int { flags += which; return 1 }
    }

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = WallpaperManager.getInstance(context)
    // built as AppModule.provideImageManager builds it
    private val setter: ImageManager = WallpaperSetter(context, manager)

    private fun image(): String {
        // On every call, replaces Coil's process-wide loader with one built with
        // imageDecoderEnabled(false).
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(context).imageDecoderEnabled(false).build())
        val file = File(context.cacheDir, "w.png")
        file.outputStream().use { Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return "file://${file.path}"
    }

    @Test
    fun appliesEachTargetToItsWallpaperFlags() = runBlocking {
        val url = image()
        for (target in listOf(WallpaperTarget.Lock, WallpaperTarget.Home, WallpaperTarget.Both)) {
            setter.applyWallpaper(url, target, false).getOrThrow()
        }
        val lock = WallpaperManager.FLAG_LOCK
        val home = WallpaperManager.FLAG_SYSTEM
        // Lock gives FLAG_LOCK, Home gives FLAG_SYSTEM, and Both gives system then lock: four
        // entries for three calls.
        assertEquals(listOf(lock, home, home, lock), Shadow.extract<FlagsShadow>(manager).flags)
    }

    @Test
    fun externalHandsACachedCopyToTheChooser() = runBlocking {
        // Drops the provider roots that an earlier test's data directory left in the process.
        clearFileProviderRoots()
        setter.applyWallpaper(image(), WallpaperTarget.External, false).getOrThrow()
        val chooser = shadowOf(context as Application).nextStartedActivity
        // The chooser wraps the attach intent under EXTRA_INTENT.
        val attach = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.action)
        // The data is a content URI under the app's FileProvider authority, not the file URL.
        assertEquals("welridex.ai.fileProvider", attach.data!!.authority)
    }
}
