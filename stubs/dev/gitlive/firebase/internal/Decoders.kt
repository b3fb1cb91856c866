// Stands in for the GitLive Firebase SDK's value decoding (dev.gitlive:firebase-common,
// `dev.gitlive.firebase.internal.decode`): a stored Firestore value is decoded with the caller's
// serializer, through kotlinx-serialization's JSON tree.
package dev.gitlive.firebase.internal

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun <T> decode(strategy: DeserializationStrategy<T>, value: Any?): T =
    Json.decodeFromJsonElement(strategy, value.toJsonElement())

/**
 * Values of other types become their toString() text, where the SDK decodes its own types, such as
 * Timestamp, structurally.
 */
private fun Any?.toJsonElement(): JsonElement = when (this) {
    null -> JsonNull
    is Boolean -> JsonPrimitive(this)
    is Number -> JsonPrimitive(this)
    is String -> JsonPrimitive(this)
    is List<*> -> JsonArray(map { it.toJsonElement() })
    is Map<*, *> -> JsonObject(entries.associate { it.key.toString() to it.value.toJsonElement() })
    else -> JsonPrimitive(toString())
}
