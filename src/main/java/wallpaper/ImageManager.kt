/*
 * Declares the operations that turn a wallpaper image into the device wallpaper, encode it and
 * cache it. It also checks whether the home and lock screens can take separate wallpapers.
 */
package wallpaper

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import ui.about.WallpaperTarget

/** Loads images and sets them as the device wallpaper; implemented by [WallpaperSetter]. */
interface ImageManager {
    suspend fun applyWallpaper(url: String, target: WallpaperTarget, flip: Boolean): Result<Boolean>
    suspend fun encodeBitmap(bitmap: Bitmap, flip: Boolean): ByteArray
    suspend fun saveToCache(bitmap: Bitmap): Uri
    suspend fun loadBitmap(url: String, originalSize: Boolean): Bitmap?

    /** Home and lock screen take separate wallpapers (WallpaperManager flags) from Android N. */
    fun hasMultipleWallpapers(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
