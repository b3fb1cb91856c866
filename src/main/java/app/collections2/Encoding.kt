/*
 * Provides the primitive-or-enum key test and encodes a value into a JSON tree through a callback
 * encoder.
 */
package app.collections2

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

internal fun SerialDescriptor.isPrimitiveOrEnumKey() =
    (kind is PrimitiveKind) || kind === SerialKind.ENUM


fun encodeToJsonElement(
    json: Json,
    value: Any?,
    serializer: SerializationStrategy<Any?>
): JsonElement {
    // Set by the encoder's callback during encode; reading it before that throws
    // UninitializedPropertyAccessException.
    lateinit var result: JsonElement
    JsonTreeEncoder(json) { result = it }.apply {
        encode(serializer, value)
    }
    return result
}
