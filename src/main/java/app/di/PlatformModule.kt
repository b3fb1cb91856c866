package app.di

import F4.b

import J4.f_2

import android.content.Context

import app.model.AppInfo

import okio.Path

import platform.PlatformType
import platform.SystemInfo
import platform.imageLoaderOption

import r4.r_2

interface PlatformModule : ContextModule {

    fun createPlatformEngine(
        platformContext: Context,
        cachePath: Path,
        appInfo: AppInfo,
        system: SystemInfo
    ): r_2 {
        // The image loader and HTTP cache are supplied as lambdas, so each builder receives a
        // factory rather than an instance.
        val builder = r_2.a_2(platformContext)
            .i { createImageLoader(system, platformContext) }
            .b(imageLoaderOption(system))
            .f { createHttpCache(cachePath) }

        // Debug builds get a logger attached
        val engineBuilder = builder.h(if (appInfo.isDebugBuild) f_2() else null).c()

        return engineBuilder
    }

    private fun createImageLoader(
        system: SystemInfo,
        context: Context,
    ): A4.d_2 {
        // The when must cover every platform type. iOS passes 0.15 instead of Android's 0.25 to c,
        // and also passes false to f and g.
        val builder = when (system.type) {
            PlatformType.ANDROID -> {
                A4.d_2.a_2()
                    .c(context, 0.25)
            }

            PlatformType.IOS -> {
                A4.d_2.a_2()
                    .c(context, 0.15)
                    .f(false)
                    .g(false)
            }
        }
        return builder.b()
    }

    private fun createHttpCache(cachePath: Path): v4.a_2 {
        return v4.a_2.a_3()
            .b(cachePath)
            .a()
    }
}
