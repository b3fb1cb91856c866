/*
 * A 400 ApiError carrying an optional HTTP response code.
 */
package app.generation

data class ClientError(val httpResponseCode: Int? = null) : ApiError(400)
