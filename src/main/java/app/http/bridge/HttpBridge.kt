/*
 * Bridges the app's NetworkRequest and NetworkResponse to Ktor. buildRequest copies the URL,
 * method, headers and body into a new HttpRequestBuilder. buildResponse wraps a Ktor HttpResponse
 * back into a NetworkResponse, converting its headers and streaming its body through a channel. It
 * also keeps the raw response as the delegate.
 */
package app.http.bridge

import app.network.NetworkHeaders
import app.network.NetworkRequest
import app.network.NetworkResponse
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.Headers
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

internal fun headersBuilder(target: HeadersBuilder, source: NetworkHeaders) {
    // appendAll adds every value of a name, so repeated headers survive instead of being
    // overwritten.
    source.asMap().forEach { (key, values) ->
        target.appendAll(key, values)
    }
}

internal suspend fun NetworkRequest.buildRequest(): HttpRequestBuilder {
    val builder = HttpRequestBuilder()
    builder.url.takeFrom(url)
    builder.method = HttpMethod.parse(method)
    headersBuilder(builder.headers, headers)
    // The whole body is read into a byte array before sending. With no body, the builder's body is
    // left unset.
    body?.readByteArray()?.let { builder.setBody(it) }
    return builder
}

internal fun toHeaderMap(source: Headers): NetworkHeaders {
    val builder = NetworkHeaders.Builder()
    // Each header name is set once with its full list of values.
    source.entries().forEach { (key, values) ->
        builder.set(key, values)
    }
    return builder.build()
}

internal suspend fun HttpResponse.buildResponse(request: NetworkRequest): NetworkResponse {
    val raw = this

    // The body channel is passed on unread. The timestamps are the Ktor request and response times
    // in epoch milliseconds.
    return NetworkResponse(
        request = request,
        code = status.value,
        requestMillis = requestTime.timestamp,
        responseMillis = responseTime.timestamp,
        headers = toHeaderMap(headers),
        body = ChannelResponseBody(bodyAsChannel()),
        delegate = raw,
    )
}
