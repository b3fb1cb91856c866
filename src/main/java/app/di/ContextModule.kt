package app.di

import android.content.Context

import okio.Path
import okio.Path.Companion.toPath

/**
 * Provides the platform context and the cache directory path.
 */
interface ContextModule {


    fun unwrapContext(context: Context): Context = context

    fun createCachePathFromApp(application: Context): Path {
        // Resolves to <cacheDir>/true_ai_wall_cache. This is an absolute path built from the app's
        // cache directory.
        return application.cacheDir.absolutePath.toPath().resolve("true_ai_wall_cache")
    }


}
