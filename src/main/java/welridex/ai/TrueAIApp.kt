/*
 * Sets up the app process: it configures in-app purchases, starts each plugin from the dependency
 * component, queues a one-time background sync of user data, and initialises push notifications.
 * It also keeps the chosen wallpaper in a static in-memory field backed by SharedPreferences. The
 * field is loaded lazily on the first read, and every non-null update is written back to storage.
 * WorkManager gets its configuration from this class, so its custom factory builds SyncUserData
 * workers with dependencies taken from the same lazily built component that onCreate uses.
 */
package welridex.ai

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.revenuecat.purchases.kmp.LogLevel
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.configure
import app.di.AppModule
import app.di.createAppModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.onesignal.OneSignal
import scheduling.UniqueWorkScheduler
import welridex.ai.datasource.network.worker.SyncUserData
import wallpaper.WallpaperCard

class TrueAIApp : Application(), Configuration.Provider {
    companion object {
        /**
         * In-memory copy of the selected wallpaper. It stays null until it is loaded or set, so
         * while nothing is stored each getCachedWallpaper call reads preferences again.
         */
        var currentWallpaper: WallpaperCard? = null
        var cachedWallpaper: WallpaperCard? = null

        /**
         * Returns the in-memory card and reads it from preferences only while the field is still
         * null.
         */
        fun getCachedWallpaper(context: Context): WallpaperCard? {
            if (currentWallpaper == null) {
                currentWallpaper = readWallpaperCard(context)
            }
            return currentWallpaper
        }

        private fun readWallpaperCard(context: Context): WallpaperCard? {
            val wallpaperData = context.getSharedPreferences("currentWallpaperCard", MODE_PRIVATE)
            val name = wallpaperData.getString("name", null)
            val path = wallpaperData.getString("path", null)
            var wallpaperType = WallpaperCard.Source.EXTERNAL
            var wallpaperUri: Uri

            if (name != null && path != null) {
                val source = wallpaperData.getString("type", null)
                if (source == "INTERNAL") {
                    wallpaperType = WallpaperCard.Source.INTERNAL
                    wallpaperUri = Uri.parse("file:///android_asset/${path}")
                } else {
                    wallpaperUri = Uri.parse(path)
                }

                return WallpaperCard(
                    name = name,
                    path = path,
                    uri = wallpaperUri.toString(),
                    source = wallpaperType
                )
            }

            return null
        }

        /**
         * Stores name, path and source but not the URI, which readWallpaperCard rebuilds. apply()
         * commits to memory at once and writes to disk in the background.
         */
        private fun saveWallpaperCard(context: Context, wallpaperCard: WallpaperCard) {
            val wallpaperData = context.getSharedPreferences("currentWallpaperCard", MODE_PRIVATE)
            val editor = wallpaperData.edit()
            editor.putString("name", wallpaperCard.name)
            editor.putString("path", wallpaperCard.path)
            editor.putString("type", when (wallpaperCard.source) {
                WallpaperCard.Source.INTERNAL -> "INTERNAL"
                WallpaperCard.Source.EXTERNAL -> "EXTERNAL"
            })
            editor.apply()
        }

        /**
         * A null argument clears only the in-memory field. The stored card stays, so the next
         * getCachedWallpaper call reads it back.
         */
        fun updateWallpaperCard(context: Context, wallpaperCard: WallpaperCard?) {
            currentWallpaper = wallpaperCard
            if (wallpaperCard != null)
                saveWallpaperCard(context, wallpaperCard)
        }

    }
    /**
     * Built on first use without locking. Both onCreate and the worker factory read this single
     * instance.
     */
    internal val component: AppModule by lazy(LazyThreadSafetyMode.NONE) { AppModule::class.createAppModule(this) }
    private val scheduler: WorkManager by lazy(LazyThreadSafetyMode.NONE) { WorkManager.getInstance(this) }

    /**
     * Each read builds a fresh Configuration. WorkManager asks this provider for it when it
     * initialises on demand.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(object : WorkerFactory() {
                override fun createWorker(
                    appContext: Context,
                    workerClassName: String,
                    workerParameters: WorkerParameters
                ): ListenableWorker? {
                    // Matches on the fully qualified class name, which is the name WorkManager
                    // stores for a request built from SyncUserData::class.java.
                    return if (workerClassName == SyncUserData::class.qualifiedName) {
                        SyncUserData(
                            context = appContext,
                            workParams = workerParameters,
                            postSignInSetup = component.postSignInSetup,
                            userDataSource = component.userDataSource,
                            authGateway = component.authorizationGateway
                        )
                    } else {
                        // Unknown workers are left to the default factory
                        null
                    }
                }
            })
            .setMinimumLoggingLevel(Log.ERROR)
            .build()

    override fun onCreate() {
        super.onCreate()
        Purchases.logLevel = LogLevel.ERROR
        Purchases.configure(apiKey = "goog_REVENUECAT_API_KEY")

        for (plugin in component.plugins) {
            plugin.initialize()
        }

        // With KEEP, a request is ignored while a "sync_user_data" job is still pending or
        // running, so repeated app starts do not pile up duplicate syncs.
        val workScheduler = UniqueWorkScheduler(scheduler)
        val constraints = UniqueWorkScheduler.defaultConstraints()
        val request = OneTimeWorkRequest.Builder(SyncUserData::class.java)
            .addTag("sync_user_data")
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setConstraints(constraints)
            .build()
        workScheduler.enqueueUniqueWork(request, "sync_user_data", ExistingWorkPolicy.KEEP)
        request.id

        OneSignal.initWithContext(this, "YOUR_APP_ID")

        val scope = CoroutineScope(Dispatchers.Main)
        // requestPermission is a suspend function, so it runs in a coroutine on the main
        // dispatcher.
        scope.launch {
            OneSignal.Notifications.requestPermission(false)
        }
    }
}
