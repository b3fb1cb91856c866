/*
 * Converts ErrorDialogType values to and from string-keyed maps so Compose can save and restore
 * them, with save delegating to toMap and restore to fromMap. Each map carries a "type" tag that
 * fromMap switches on, so the tag strings in both methods must match. PurchaseFailed is tagged
 * "SparksPurchaseFailed".
 */
package app.paywall

import app.generation.ErrorDialogType
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

object ErrorDialogTypeConverter : Saver<ErrorDialogType, Map<String, Any?>> {

    override fun restore(value: Map<String, Any?>): ErrorDialogType = fromMap(value)

    override fun SaverScope.save(value: ErrorDialogType): Map<String, Any?> = toMap(value)

    fun fromMap(value: Map<String, Any?>): ErrorDialogType {
        // A missing or unrecognised "type" reaches the else branch and throws
        // IllegalArgumentException instead of falling back to None.
        return when(value["type"]) {
            "AnonUser" -> ErrorDialogType.AnonUser
            "OutOfSparks" -> ErrorDialogType.OutOfSparks
            "None" -> ErrorDialogType.None
            "SparksPurchaseFailed" -> {
                // sku is saved as a JSON string and decoded back into the list.
                val skus = value["sku"] as String
                ErrorDialogType.PurchaseFailed(
                    sku = Json.decodeFromString(ListSerializer(String.serializer()), skus),
                    orderId = value["orderId"] as String?,
                    errorMessage = value["errorMessage"] as String,
                )
            }
            else -> throw IllegalArgumentException("Unknown ErrorDialogType")
        }
    }

    fun SaverScope.toMap(value: ErrorDialogType): Map<String, Any?> {
        return when (value) {
            is ErrorDialogType.None -> {
                mapOf("type" to "None")
            }
            is ErrorDialogType.PurchaseFailed -> {
                mapOf(
                    "type" to "SparksPurchaseFailed",
                    "sku" to Json.encodeToString(ListSerializer(String.serializer()), value.sku),
                    "orderId" to value.orderId,
                    "errorMessage" to value.errorMessage
                )
            }
            ErrorDialogType.AnonUser -> {
                mapOf("type" to "AnonUser")
            }
            ErrorDialogType.OutOfSparks -> mapOf("type" to "OutOfSparks")
        }
    }
}
