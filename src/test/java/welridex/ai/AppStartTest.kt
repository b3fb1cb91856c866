/*
 * Starts the app through StartedApp, checks the first screen and the queued sync, then creates
 * every declared provider. The screen's texts are printed whether or not the checks pass.
 */
package welridex.ai

import android.content.pm.PackageManager
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: MainActivity over the backend stand-in shows the Home tab filled from it and queues the user-data sync, and
 * every provider that the manifest declares can be created, as the system creates them at a start; prints the screen's
 * text and image descriptions.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : StartedApp() {
    @Test
    fun homeTabShowsTheFeedFromTheBackend() {
        try {
            waitForTexts("For You", "Go Prime", "fy1")
            // The start also queued the user-data sync once.
            assertEquals(1, WorkManager.getInstance(compose.activity).getWorkInfosForUniqueWork("sync_user_data").get().size)
            // Robolectric creates a provider only when its authority is first asked for.
            val activity = compose.activity
            // Each acquire creates its provider; a null client fails the test through !!, and each
            // client is closed at once.
            activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PROVIDERS).providers!!.forEach {
                activity.contentResolver.acquireContentProviderClient(it.authority)!!.close()
            }
        } finally {
            // In finally, so the texts print even when a check fails.
            println(texts().joinToString("\n"))
        }
    }
}
