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

import wallpaper.ImageManager
import wallpaper.WallpaperSetter

import y2.r_2

import z2.q_2
import z2.s_2

/**
 * Holds the Context. Subclasses must supply the repository, sign-in setup and auth gateway
 * accessors.
 */
abstract class AppModule(val context: Context) : AppBindings() {

    fun provideCacheFactory(
        httpDataSourceFactory: r_2,
        simpleCache: s_2,
    ): z2.c_2.c_3 {

        val flags = 2
        return z2.c_2.c_3()
            .d(simpleCache)
            .f(httpDataSourceFactory)
            .e(flags)

    }


    /**
     * The cache lives under cacheDir. The size passed to q_2 is 100L * 1024L * 1024L = 104857600
     * bytes (100 MiB).
     */
    fun provideCache(context: Context): s_2 {
        return s_2(
            context.cacheDir,
            q_2(100L * 1024L * 1024L),
            x2.c_2(context)
        )
    }


    fun provideDeviceService(
        context: Context
    ): DeviceService {
        return AndroidDeviceService(context)
    }

    fun provideHttpFactory(): r_2 {
        return y2.m_2.b_2()
            .c(true)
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
        // Both lookups use the app's own package name with no extra flags (0).
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, 0)


        // longVersionCode exists only from API 28 (P). toInt() keeps the low 32 bits, which drops
        // any versionCodeMajor.
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode
        }

        // PackageInfo.versionName can be null when the manifest sets none.
        val versionName = packageInfo.versionName
        // Check if the app is a debug version

        val isDebug = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0


        return AppInfo(
            versionCode = versionCode,
            versionName = versionName,
            isDebugBuild = isDebug
        )
    }


    abstract fun userDataRepository(): UserDataRepository


    abstract fun signInSetup(): SignInSetup

    abstract fun authGateway(): AuthGateway


    companion object

}
