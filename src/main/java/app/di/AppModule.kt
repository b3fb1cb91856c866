/*
 * Supplies Android and media3 objects to the app graph: a cached HTTP data source chain, device,
 * sign-in, wallpaper and system services, and an AppInfo read from the package manager.
 * provideCacheFactory takes exactly what provideHttpFactory and provideCache return, and
 * provideImageManager takes the WallpaperManager from provideWallpaperManager. The auth, user
 * data, sign-in setup and plugin members stay abstract for a concrete subclass to fill.
 */
package app.di

import android.app.WallpaperManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build

import app.auth.AuthGateway

import device.AndroidDeviceService
import device.DeviceService

import app.model.AppInfo

import platform.AndroidSystemInfo
import platform.SystemInfo

import app.network.dto.UserDataRepository

import signin.AndroidSignInClient
import signin.SignInClient
import app.analytics.SignInSetup
import app.core.Plugin

import wallpaper.ImageManager
import wallpaper.WallpaperSetter

import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.database.StandaloneDatabaseProvider

import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache

abstract class AppModule(val context: Context) : AppBindings() {

    fun provideCacheFactory(
        httpDataSourceFactory: HttpDataSource.Factory,
        simpleCache: SimpleCache,
    ): CacheDataSource.Factory {

        val flags = 2
        // Reads are served from simpleCache first, and on a miss the upstream HTTP factory
        // supplies the data.
        return CacheDataSource.Factory()
            .setCache(simpleCache)
            .setUpstreamDataSourceFactory(httpDataSourceFactory)
            .setFlags(flags)

    }


    /**
     * The cache lives under cacheDir. The size passed to the evictor is 100L * 1024L * 1024L = 104857600
     * bytes (100 MiB).
     */
    fun provideCache(context: Context): SimpleCache {
        // SimpleCache locks its folder, so a second instance over cacheDir in the same process
        // throws; build this once and share it.
        return SimpleCache(
            context.cacheDir,
            LeastRecentlyUsedCacheEvictor(100L * 1024L * 1024L),
            StandaloneDatabaseProvider(context)
        )
    }


    fun provideDeviceService(
        context: Context
    ): DeviceService {
        return AndroidDeviceService(context)
    }

    fun provideHttpFactory(): HttpDataSource.Factory {
        // Lets redirects switch between http and https, which DefaultHttpDataSource refuses by
        // default.
        return DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
    }


    fun provideImageManager(
        context: Context,
        wallpaperManager: WallpaperManager
    ): ImageManager {
        return WallpaperSetter(context, wallpaperManager)
    }

    fun provideSystemInfo(): SystemInfo = AndroidSystemInfo()


    fun provideSignInClient(
        context: Context
    ): SignInClient {
        return AndroidSignInClient(context)
    }


    fun provideWallpaperManager(
        context: Context
    ): WallpaperManager {
        return WallpaperManager.getInstance(context)
    }

    fun provideAppInfo(context: Context): AppInfo {
        // Flags 0 request only the basic package data, which is enough for the version fields and
        // flags read below.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, 0)


        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // longVersionCode holds versionCodeMajor in its upper 32 bits, so toInt keeps only the
            // lower versionCode part; for example, major 1 with code 42 gives 42.
            packageInfo.longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode
        }

        // PackageInfo.versionName can be null when the manifest sets none; that reads as an empty name.
        val versionName = packageInfo.versionName.orEmpty()
        // Check if the app is a debug version

        val isDebug = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0


        // isDebugBuild is true exactly when the FLAG_DEBUGGABLE bit is set in the application
        // flags.
        return AppInfo(
            versionCode = versionCode,
            versionName = versionName,
            isDebugBuild = isDebug
        )
    }


    /**
     * AppComponent, built by AppModuleFactory, is a concrete subclass and so supplies these
     * abstract members.
     */
    abstract val authorizationGateway: AuthGateway

    abstract val userDataSource: UserDataRepository

    abstract val postSignInSetup: SignInSetup

    abstract val plugins: Set<Plugin>

    abstract fun userDataRepository(): UserDataRepository


    abstract fun signInSetup(): SignInSetup

    abstract fun authGateway(): AuthGateway


    companion object

}
