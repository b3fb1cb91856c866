package app.paywall

import app.generation.ErrorDialogType
import app.firebase.decoders.Y0_2
import app.firebase.decoders.f_2
import fd.c_2
import t0.k_2
import t0.m_2

object ErrorDialogTypeConverter : k_2<ErrorDialogType, Map<String, Any?>> {

    override fun a(value: Map<String, Any?>): ErrorDialogType = fromMap(value)

    override fun m_2.b(value: ErrorDialogType): Map<String, Any?> = toMap(value)

    /**
     * The type strings must match those written by toMap, and an unknown or missing type throws.
     */
    fun fromMap(value: Map<String, Any?>): ErrorDialogType {
        return when(value["type"]) {
            "AnonUser" -> ErrorDialogType.AnonUser
            "None" -> ErrorDialogType.NoneDialog
            "SparksPurchaseFailed" -> {
                // sku is read as a String and decoded into skus by c_2.d.c.
                val skus = value["sku"] as String
                ErrorDialogType.PurchaseFailed(
                    skus = c_2.d.c(f_2(Y0_2.a), skus),
                    orderId = value["orderId"] as String?,
                    errorMessage = value["errorMessage"] as String,
                )
            }
            else -> throw IllegalArgumentException("Unknown ErrorDialogType")
        }
    }

    fun m_2.toMap(value: ErrorDialogType): Map<String, Any?> {
        // A new ErrorDialogType variant needs a branch here and in fromMap.
        return when (value) {
            is ErrorDialogType.NoneDialog -> {
                mapOf("type" to "None")
            }
            is ErrorDialogType.PurchaseFailed -> {
                mapOf(
                    "type" to "SparksPurchaseFailed",
                    "sku" to value.skus,
                    "orderId" to (value.orderId ?: ""),
                    "errorMessage" to value.errorMessage
                )
            }
            ErrorDialogType.AnonUser -> {
                mapOf("type" to "AnonUser")
            }
        }
    }
}
