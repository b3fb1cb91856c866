/*
 * Loads an image from a URL through Coil as a full-size software bitmap, then either sets it as
 * the home, lock or both wallpapers through WallpaperManager, or writes it as a PNG into the cache
 * and offers its content URI to other apps. applyWallpaper drives the flow: loadBitmap first, then
 * setBitmapToWallpaper per screen, or saveToCache plus a chooser intent for the external target.
 * Errors from loading, cache saving and setting become a failed Result rather than a thrown
 * exception. encodeBitmap is a separate path that optionally mirrors a bitmap before PNG encoding.
 */
package wallpaper

import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import androidx.core.content.FileProvider
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.allowRgb565
import coil3.size.Size
import coil3.toBitmap
import ui.about.WallpaperTarget
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * setBitmapToWallpaper reaches wallpaperManager through its setter parameter, and this class
 * passes itself there.
 */
internal class WallpaperSetter(private val context: Context, private val wallpaperManager: WallpaperManager) : ImageManager {

    /**
     * Succeeds with true only after the chosen target has been handled. Because loadBitmap
     * swallows its own errors through getOrNull, a failed download normally shows up here as the
     * null-bitmap failure, not through the first catch.
     */
    override suspend fun applyWallpaper(url: String, target: WallpaperTarget, flip: Boolean): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            val bitmap = try {
                // Passing true requests Size.ORIGINAL, so the wallpaper is not downscaled to some
                // view size.
                loadBitmap(url, true)
            } catch (e: Exception) {
                Logger.error(e) { "Failed to apply wallpaper" }
                return@withContext Result.failure(e)
            }

            if (bitmap == null) {
                return@withContext Result.failure(Exception("Image is null"))
            }

            try {
                when (target) {
                    WallpaperTarget.Home -> {
                        setBitmapToWallpaper(bitmap, flip, this@WallpaperSetter, WallpaperManager.FLAG_SYSTEM)
                    }

                    WallpaperTarget.Lock -> {
                        setBitmapToWallpaper(bitmap, flip, this@WallpaperSetter, WallpaperManager.FLAG_LOCK)
                    }

                    WallpaperTarget.Both -> {
                        // When this returns true, each screen gets its own setBitmap call with one
                        // flag; otherwise the flagless overload is used once.
                        if (hasMultipleWallpapers()) {
                            setBitmapToWallpaper(bitmap, flip, this@WallpaperSetter, WallpaperManager.FLAG_SYSTEM)
                            setBitmapToWallpaper(bitmap, flip, this@WallpaperSetter, WallpaperManager.FLAG_LOCK)
                        } else {
                            // A null flag selects the setBitmap overload that takes no which
                            // argument.
                            setBitmapToWallpaper(bitmap, flip, this@WallpaperSetter, null)
                        }
                    }

                    WallpaperTarget.External -> {
                        val uri = try {
                            saveToCache(bitmap)
                        } catch (e: Exception) {
                            Logger.error(e) { "Failed to get uri from bitmap" }
                            return@withContext Result.failure(e)
                        }

                        val intent = Intent(Intent.ACTION_ATTACH_DATA).apply {
                            setDataAndType(uri, "image/*")
                            putExtra("mimeType", "image/*")
                            // Lets the app picked in the chooser read the content URI without its
                            // own storage permission.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }

                        val chooser =
                            Intent.createChooser(intent, "Open With:").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(chooser)
                    }
                }
            } catch (e: Exception) {
                Logger.error(e) { "Failed to apply wallpaper" }
                return@withContext Result.failure(e)
            }

            Result.success(true)
        }
    }

    /**
     * With flip false, the input bitmap is encoded unchanged. With flip true, it is copied through
     * rotateBitmap at 0 degrees, scaled to the input's own size and then mirrored horizontally.
     */
    override suspend fun encodeBitmap(bitmap: Bitmap, flip: Boolean): ByteArray {
        return withContext(Dispatchers.IO) {
            var result = bitmap

            if (flip) {
                // This mutates the caller's bitmap, not a copy.
                bitmap.setHasAlpha(true)

                result = rotateBitmap(bitmap, 0F)
                // Scaled back to the size of the original bitmap
                result = scaleBitmap(result, bitmap.width, bitmap.height)
                result = flipHorizontal(result, flip)
            }

            // PNG is lossless, so the quality value is only a hint that Android ignores for this
            // format.
            BitmapCompressor.encodePng(result, 100F)
        }
    }

    override suspend fun saveToCache(bitmap: Bitmap): Uri {
        return withContext(Dispatchers.IO) {
            val imagesFolder = File(context.cacheDir, "images")
            // mkdirs returns false without error when the folder already exists.
            imagesFolder.mkdirs()

            val file = File(imagesFolder, "T_AI_${System.currentTimeMillis()}.png")

            FileOutputStream(file).use {
                val data = encodePng(bitmap, 100F)
                it.write(data)
            }

            // The authority must match a FileProvider declared in the manifest whose paths cover
            // cache/images, or getUriForFile throws. That exception propagates to applyWallpaper's
            // catch.
            val uri = FileProvider.getUriForFile(context, "welridex.ai.fileProvider", file)
            context.grantUriPermission(
                context.packageName,
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            return@withContext uri
        }
    }

    /**
     * allowHardware(false) keeps the bitmap in software memory so compress and WallpaperManager
     * can read its pixels. allowRgb565(false) keeps a full-colour config with alpha.
     */
    override suspend fun loadBitmap(url: String, originalSize: Boolean): Bitmap? {
        return withContext(Dispatchers.IO) {
            Logger.debug("Request for $url")

            return@withContext runCatching {
                val imageLoader = SingletonImageLoader.get(context)

                val builder = ImageRequest.Builder(context).data(url).allowHardware(false)

                if (originalSize) {
                    builder.size(Size.ORIGINAL)
                }

                val request = builder.allowRgb565(false).build()
                val response = imageLoader.execute(request)
                response.image?.toBitmap()
            }.getOrNull()
        }
    }

    private fun setBitmapToWallpaper(bitmap: Bitmap, flip: Boolean, setter: WallpaperSetter, which: Int?) {
        val regionToCrop = if (flip) {
            // If desiredMinimumHeight is 0, the division in centerCropRect throws. That happens
            // outside the fallback try below, so it surfaces as a failed Result from
            // applyWallpaper.
            bitmap.centerCropRect(setter.wallpaperManager.desiredMinimumHeight)
        } else {
            null
        }

        // Falls back to the uncropped bitmap when setting with the crop region fails
        if (which == null) {
            try {
                setter.wallpaperManager.setBitmap(bitmap, regionToCrop, true)
            } catch (e: Exception) {
                Logger.error(e) { "Failed to set wallpaper" }
                setter.wallpaperManager.setBitmap(bitmap, null, true)
            }
        } else {
            try {
                setter.wallpaperManager.setBitmap(bitmap, regionToCrop, true, which)
            } catch (e: Exception) {
                Logger.error(e) { "Failed to set wallpaper" }
                setter.wallpaperManager.setBitmap(bitmap, null, true, which)
            }
        }
    }

    private fun flipHorizontal(bitmap: Bitmap, flip: Boolean): Bitmap {
        if (flip) {
            val matrix = Matrix()
            // A scale of -1 on x around the centre mirrors the image left to right while keeping
            // it in the same bounds.
            matrix.postScale(-1f, 1f, bitmap.width / 2f, bitmap.height / 2f)
            // The true argument enables bilinear filtering. The result is a new bitmap sized like
            // the input.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        return bitmap
    }

    private fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private suspend fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        return withContext(Dispatchers.IO) {
            // Non-positive sizes fall back to the bitmap's own dimensions, e.g. (0, 720) on a
            // 1280x800 bitmap gives 1280x720.
            val resultWidth = if (width > 0) width else bitmap.width
            val resultHeight = if (height > 0) height else bitmap.height
            return@withContext Bitmap.createScaledBitmap(bitmap, resultWidth, resultHeight, false)
        }
    }

    private companion object {
        /**
         * saveToCache uses this copy, while encodeBitmap uses BitmapCompressor. Both clamp quality
         * to 0..100, so 150F becomes 100.
         */
        fun encodePng(image: Bitmap, quality: Float): ByteArray {
            val stream = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.PNG, quality.toInt().coerceIn(0, 100), stream)
            return stream.toByteArray()
        }

        // Centred full-height region whose width matches the screen's aspect ratio at the given height
        fun Bitmap.centerCropRect(desiredHeight: Int): Rect {
            // Example: display width 1080, bitmap 2000x1500, desiredHeight 2400 gives cropWidth
            // 1080*1500/2400 = 675, left (2000-675)/2 = 662, and Rect(662, 0, 1338, 1500). Integer
            // division can make the width one pixel larger than cropWidth.
            val cropWidth = Resources.getSystem().displayMetrics.widthPixels * height / desiredHeight
            val left = (width - cropWidth) / 2
            return Rect(left, 0, width - left, height)
        }
    }

    /**
     * This is the public PNG encoder that encodeBitmap uses. It behaves the same as the
     * companion's encodePng.
     */
    object BitmapCompressor {
        fun encodePng(image: Bitmap, quality: Float): ByteArray {
            val stream = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.PNG, quality.toInt().coerceIn(0, 100), stream)
            return stream.toByteArray()
        }
    }
}
