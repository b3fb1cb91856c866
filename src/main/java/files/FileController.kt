/*
 * Writes image bytes into the device's Pictures collection through MediaStore and reports the
 * outcome as an ImageSaveState. The relative path of the last successful save is kept for
 * savedPath.
 */
package files

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import ui.about.Failure
import ui.about.ImageSaveState
import ui.about.MissingPermission
import ui.about.StoragePermissions.needsStoragePermission

/** An image to save: the cached file's uri, its encoded bytes and the gallery file name. */
class SaveRequest(val uri: String, val bytes: ByteArray, val fileName: String)

/** Saves images to the gallery (Pictures) through MediaStore. */
class FileController(private val context: Context) {
    /**
     * Stays "" until a save succeeds. A failed save leaves the previous path in place.
     */
    private var lastPath = ""

    fun savedPath(): String = lastPath

    fun save(request: SaveRequest, overwrite: Boolean): ImageSaveState {
        // Missing storage permission returns before anything is written.
        if (context.needsStoragePermission()) return MissingPermission
        // runCatching turns a null insert uri, a null output stream or any write error into a
        // Failure that carries the exception.
        return runCatching {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, request.fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                // RELATIVE_PATH exists only from Android Q, so older versions insert without a
                // path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
            }
            val resolver = context.contentResolver
            val uri = requireNotNull(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))
            // use closes the stream even when write throws.
            requireNotNull(resolver.openOutputStream(uri)).use { it.write(request.bytes) }
            // For the file name "a.png" this gives "Pictures/a.png".
            lastPath = "${Environment.DIRECTORY_PICTURES}/${request.fileName}"
            ImageSaveState.Saving(request.fileName, lastPath)
        }.getOrElse { Failure(it) }
    }
}
