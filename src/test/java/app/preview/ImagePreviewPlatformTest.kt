package app.preview

import android.app.WallpaperManager
import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import app.model.AppInfo
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import files.FileController
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import wallpaper.WallpaperSetter
import welridex.ai.RegisterActivityRule
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [wallpaper.WallpaperSetterTest.FlagsShadow::class])
class ImagePreviewPlatformTest {
    @get:Rule val host = RegisterActivityRule()

    @Test
    fun downloadSavesThroughMediaStore() = runBlocking {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(activity).imageDecoderEnabled(false).build())
        val file = File(activity.cacheDir, "d.png")
        file.outputStream().use { Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // as InjectActivityComponent.imagePreviewPlatform builds it (WallpaperManager is not touched by a save)
        val platform: ImagePreviewPlatform = AndroidImagePreviewPlatform(
            WallpaperSetter(activity, WallpaperManager.getInstance(activity)), FileController(activity), activity, AppInfo(1, "1", true))
        val saved = mutableListOf<String>()
        platform.downloadAndSave("file://${file.path}", { error(it) }) { saved += it }
        assertTrue(saved.single(), saved.single().matches(Regex("Pictures/wallpaper_\\d+\\.png")))
    }
}
