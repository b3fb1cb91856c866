/*
 * Builds Coil's ImageLoader from a context, a disk cache path, AppInfo and SystemInfo. The loader
 * gets a memory cache sized per platform, crossfade as crossfadeImages decides, a disk cache at
 * cachePath, and a DebugLogger only in debug builds. ContextModule, which this interface extends,
 * offers createCachePathFromApp as a source for that path.
 */
package app.di

import coil3.ImageLoader
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import coil3.request.crossfade
import coil3.util.DebugLogger

import android.content.Context

import app.model.AppInfo

import okio.Path

import platform.PlatformType
import platform.SystemInfo
import platform.crossfadeImages


interface PlatformModule : ContextModule {

    fun provideImageLoader(
        platformContext: Context,
        cachePath: Path,
        appInfo: AppInfo,
        system: SystemInfo
    ): ImageLoader {
        // memoryCache and diskCache take lambdas, so Coil creates each cache lazily, on first use.
        val builder = ImageLoader.Builder(platformContext)
            .memoryCache { provideMemoryCache(system, platformContext) }
            .crossfade(crossfadeImages(system))
            .diskCache { provideDiskCache(cachePath) }

        // Debug builds get a logger attached
        val imageLoader = builder.logger(if (appInfo.isDebugBuild) DebugLogger() else null).build()

        return imageLoader
    }

    private fun provideMemoryCache(
        system: SystemInfo,
        context: Context,
    ): MemoryCache {
        // The when must cover every platform type. iOS passes 0.15 instead of Android's 0.25 as the size
        // percent, and also turns off strong and weak references.
        val builder = when (system.type) {
            // maxSizePercent is a fraction of the memory Coil judges available to the app; for
            // example, 0.25 of 256 MB gives 64 MB.
            PlatformType.ANDROID -> {
                MemoryCache.Builder()
                    .maxSizePercent(context, 0.25)
            }

            PlatformType.IOS -> {
                MemoryCache.Builder()
                    .maxSizePercent(context, 0.15)
                    .strongReferencesEnabled(false)
                    .weakReferencesEnabled(false)
            }
        }
        return builder.build()
    }

    /**
     * Only the directory is set, so Coil's default disk cache size applies.
     */
    private fun provideDiskCache(cachePath: Path): DiskCache {
        return DiskCache.Builder()
            .directory(cachePath)
            .build()
    }
}
