package app.di

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import app.model.AppInfo
import platform.PlatformType

/**
 * The header value is produced by substituteLetters at call time, so the literal here is not the
 * string that is sent.
 */
fun defaultHeaderValue(): String = substituteLetters("eircy 07k79kk59mnv628729cv484666n9n7083346m7k5")

/**
 * The backend's URL: the code's own unless the system property "welridex.backend" names another
 * host (e.g. "http://127.0.0.1:8080/"), which then replaces the scheme and host of every backend URL.
 */
fun backendUrl(url: String): String =
    System.getProperty("welridex.backend")?.let { url.replaceFirst(Regex("^https?://[^/]+/"), it) } ?: url

/**
 * Creates a configured HttpClient instance with platform-specific defaults.
 *
 * @param engine Engine factory backing the client
 * @param config Engine-specific configuration block
 * @return Configured HttpClient instance
 */
fun <T : HttpClientEngineConfig> createHttpClient(
    os: PlatformType,
    engine: HttpClientEngineFactory<T>,
    config: T.() -> Unit,
    appInfo: AppInfo
): HttpClient = HttpClient(engine) {
    installPlugins(config, os, appInfo, this)
}


/**
 * Each plugin's settings live in their own function below, so changing one plugin does not touch
 * the others.
 */
private fun <T : HttpClientEngineConfig> installPlugins(
    config: T.() -> Unit,
    os: PlatformType,
    appInfo: AppInfo,
    httpClient: HttpClientConfig<T>
) {
    httpClient.expectSuccess = false
    // Runs the caller's engine block against the engine config that this client builds.
    httpClient.engine { applyEngineConfig(config, this) }
    httpClient.install(HttpCache)
    httpClient.install(ContentNegotiation) { installJsonSerializer(this) }
    httpClient.install(DefaultRequest) {
        configureApiDefaults(os, appInfo, this)
    }
    httpClient.install(HttpRequestRetry) { configureRetries(this) }
    httpClient.install(HttpTimeout) { configureTimeouts(this) }
    httpClient.install(Logging) { configureLogging(this) }
}

private fun <T : HttpClientEngineConfig> applyEngineConfig(config: T.() -> Unit, engine: T) {
    config.invoke(engine)
}

/**
 * Registers the JSON serializer for content negotiation.
 */
private fun installJsonSerializer(install: ContentNegotiation.Config) {
    install.json(
        Json {
            configureJson(this)
        }
    )
}


private fun configureJson(json: JsonBuilder) {
    json.ignoreUnknownKeys = true
    json.isLenient = true
}


/**
 * Configures the base URL and default headers for API requests.
 */
private fun configureApiDefaults(
    os: PlatformType,
    appInfo: AppInfo,
    install: DefaultRequest.DefaultRequestBuilder
) {

    install.url(backendUrl("https://api.example/api/v1/app/"))

    install.header(
        HttpHeaders.Authorization,
        defaultHeaderValue()
    )

    // The when covers every PlatformType, so adding a platform fails to compile until it gets a
    // version branch. iOS always sends the fixed value "100".
    val versionCode = when (os) {
        PlatformType.ANDROID -> appInfo.versionCode
        PlatformType.IOS -> "100"
    }
    install.header("X-App-Version", versionCode)

    // Sends the enum constant name, such as "ANDROID" or "IOS".
    install.header("X-App-Platform", os.name)
}


private fun configureRetries(install: HttpRequestRetry.Configuration) {
    install.retryOnServerErrors(5)

}

/**
 * Configures timeout values for requests to prevent long-hanging connections.
 */
private fun configureTimeouts(install: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
    // The single value is shared by all three setters below, so changing it changes each limit.
    val defaultTimeout = 10 * 16000L // 160 seconds in milliseconds
    install.requestTimeoutMillis = defaultTimeout
    install.connectTimeoutMillis = defaultTimeout
    install.socketTimeoutMillis = defaultTimeout
}


/**
 * Configures logging of all HTTP requests and responses.
 */
private fun configureLogging(install: Logging.Config) {
    // LogLevel.ALL logs headers and bodies, including the default headers set above.
    install.level = LogLevel.ALL
    install.logger = HttpLogger()
}


/**
 * Substitutes letters in a given string by finding their index in the alphabet and replacing
 * them with letters from a substitution string. Non-alphabetic characters remain unchanged.
 *
 * @param input The string in which letters are substituted.
 * @return The string with letters substituted according to the defined logic.
 */
fun substituteLetters(input: String): String {
    // Must stay 26 characters long, because letter indices 0..25 read from it. A shorter string
    // throws on indexing.
    val substitutedLetters = "qwertyuiopasdfghjklzxcvbnm" // The substitution string
    val alphabet = ('A'..'Z').joinToString("").lowercase() // Base alphabet for indexing

    val result = StringBuilder()
    for (char in input) {
        // Lowercasing first makes case irrelevant, and the output letters are always lowercase:
        // "A" and "a" both become "q". Digits and spaces stay unchanged.
        val index = alphabet.indexOf(char.lowercaseChar()) // Find the index of the character
        if (index != -1) {
            result.append(substitutedLetters[index]) // Substitute with the corresponding letter
        } else {
            result.append(char) // Keep non-letter characters unchanged
        }
    }
    return result.toString()
}

/**
 * Forwards Ktor log messages to the app logger with a marker prefix.
 */
private class HttpLogger : Logger {
    /**
     * The escape is a surrogate pair forming one emoji, added in front of every logged message.
     */
    private fun String.withEmojiPrefix(): String = "\uD83D\uDCA5$this"
    override fun log(message: String) {
        logging.Logger.debugLazy { message.withEmojiPrefix() }
    }
}
