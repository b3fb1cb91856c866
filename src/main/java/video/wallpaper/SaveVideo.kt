/*
 * Downloads a video URL into the app's files directory and returns its file Uri.
 */
package video.wallpaper

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL

/** Saves a live wallpaper's video in the app's files folder; a failed download throws. */
object SaveVideo {
    /**
     * Runs on the IO dispatcher because the stream copy blocks. A file with the same name is
     * overwritten.
     */
    suspend fun save(context: Context, url: String, fileName: String): Uri = withContext(Dispatchers.IO) {
        val file = File(context.filesDir, fileName)
        URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        Uri.fromFile(file)
    }
}
