/*
 * Saves a downloaded image into MediaStore through AndroidImagePreviewPlatform, under Robolectric.
 * A small PNG is written to the cache dir and fed back through a file URL, and the first save must
 * report one path matching Pictures/wallpaper_<digits>.png. Then a ContentProvider that refuses
 * inserts is registered for the MediaStore authority, and a second save must call the error
 * callback and report no path.
 */
package app.preview

import android.app.WallpaperManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import app.model.AppInfo
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import files.FileController
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
        // With imageDecoderEnabled off, Coil does not use Android's ImageDecoder.
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(activity).imageDecoderEnabled(false).build())
        val file = File(activity.cacheDir, "d.png")
        // Writes a real 4 by 8 PNG so that the download has valid image bytes to decode.
        file.outputStream().use { Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // as InjectActivityComponent.imagePreviewPlatform builds it (WallpaperManager is not touched by a save)
        val platform: ImagePreviewPlatform = AndroidImagePreviewPlatform(
            WallpaperSetter(activity, WallpaperManager.getInstance(activity)), FileController(activity), activity, AppInfo(1, "1", true))
        val saved = mutableListOf<String>()
        // The error callback throws, so any reported error fails the first save.
        platform.downloadAndSave("file://${file.path}", { error(it) }) { saved += it }
        // single() also asserts that exactly one path was reported, and that path is used as the
        // failure message.
        assertTrue(saved.single(), saved.single().matches(Regex("Pictures/wallpaper_\\d+\\.png")))

        // a gallery that refuses the insert: the error is reported, not a saved path
        Robolectric.buildContentProvider(NoGallery::class.java).create(MediaStore.AUTHORITY)
        val errors = mutableListOf<String>()
        platform.downloadAndSave("file://${file.path}", { errors += it }) { saved += it }
        // There is still one path from the first save, and exactly one error from the second.
        assertEquals(1, saved.size)
        assertEquals(1, errors.size)
    }

    /**
     * Every operation fails or does nothing: insert returns null, queries return no cursor, and
     * deletes and updates touch zero rows.
     */
    class NoGallery : ContentProvider() {
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
