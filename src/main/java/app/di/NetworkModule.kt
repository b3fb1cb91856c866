/*
 * Builds the app's Ktor HttpClient on the OkHttp engine through createHttpClient, passing the
 * platform type and AppInfo along, and turns on OkHttp's retry on connection failure.
 */
package app.di

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.engine.okhttp.OkHttpConfig
import app.model.AppInfo
import okhttp3.OkHttpClient
import platform.SystemInfo

/**
 * Provides the HttpClient used for API requests, backed by the OkHttp engine.
 */
interface NetworkModule {
    fun provideHttpClient(system: SystemInfo, appInfo: AppInfo): HttpClient =
        createHttpClient(
            os = system.type,
            engine = OkHttp,
            config = { configureHttpClient(this) },
            appInfo = appInfo
        )

}

/**
 * This lambda runs on the OkHttpConfig, whose config block edits the underlying
 * OkHttpClient.Builder.
 */
private fun configureHttpClient(engineConfig: OkHttpConfig) {
    engineConfig.config {
        configureClientDefaults(this)
    }
}

private fun configureClientDefaults(config: OkHttpClient.Builder) {
    config.retryOnConnectionFailure(true)
}
