/*
 * Lists error dialog cases, builds purchase failures from a transaction and exception, and renders
 * them as JSON-shaped text.
 */
package app.generation

import com.revenuecat.purchases.kmp.models.StoreTransaction

sealed interface ErrorDialogType {
    data class PurchaseFailed(val sku: List<String>, val orderId: String?, val errorMessage: String) : ErrorDialogType

    data object None : ErrorDialogType
    data object AnonUser : ErrorDialogType

    /** No sparks left for a generation: the sparks sheet opens in its out-of-sparks form. */
    data object OutOfSparks : ErrorDialogType

    companion object Factory {
        /**
         * Fallback PurchaseFailed with no SKUs and a fixed order ID.
         */
        val defaultError = PurchaseFailed(
            sku = emptyList(),
            orderId = "GP.1234-5678-9012-34567",
            errorMessage = "Purchase failed"
        )
        /**
         * A null transaction gives empty SKUs and a null order ID; a null exception or message
         * gives "Unknown Error".
         */
        fun fromPurchase(transaction: StoreTransaction?, exception: Exception?): ErrorDialogType =
            PurchaseFailed(
                sku = transaction?.productIds ?: emptyList(),
                orderId = transaction?.transactionId,
                errorMessage = exception?.message ?: "Unknown Error",
            )
    }

    /**
     * Only PurchaseFailed is rendered; any other case throws IllegalArgumentException.
     */
    fun errorToJson(
        pretty: Boolean = false
    ): String = when(this) {
        is PurchaseFailed -> with((this)) {
            // Values are interpolated as text, so sku appears as the list's toString, e.g. [a, b]
            // becomes "[a, b]", and a null order ID as "null"; pretty adds a leading comment line.
            if (pretty) """
                    // Please send this to support@vendor.example
                    {
                        "sku": "$sku",
                        "orderId": "$orderId",
                        "errorMessage": "$errorMessage",
                    }
                    """.trimIndent()
            else """
                    {
                        "sku": "$sku",
                        "orderId": "$orderId",
                        "errorMessage": "$errorMessage",
                    }
                    """.trimIndent()
        }
        else -> throw IllegalArgumentException("Unknown ErrorDialogType")
    }
}
