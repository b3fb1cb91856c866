/*
 * Picks a decoder by the runtime type of a JSON element and decodes it with the given
 * deserializer; the discriminator variant always uses ObjectDecoder.
 */
package app.collections2

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal fun decodeJsonElement(
    json: Json,
    element: JsonElement,
    deserializer: DeserializationStrategy<Any?>
): Any? {
    // Exhaustive over the three element types: objects go to ObjectDecoder, arrays to
    // PolymorphicDecoder, primitives to ArrayDecoder.
    val decoder = when (element) {
        is JsonObject -> ObjectDecoder(json, element)
        is JsonArray -> PolymorphicDecoder(json, element)
        is JsonPrimitive -> ArrayDecoder(json, element)
    }
    return decoder.decodeSerializableValue(deserializer)
}

internal fun Json.decodeWithDiscriminator(
    discriminator: String,
    element: JsonObject,
    deserializer: DeserializationStrategy<Any?>
): Any? {
    val decoder = ObjectDecoder(this, element, discriminator, deserializer.descriptor)
    return decoder.decodeSerializableValue(deserializer)
}
