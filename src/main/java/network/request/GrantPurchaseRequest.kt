/*
 * Pairs a user id with a product id, serialized under the JSON keys user_id and product_id.
 */
package network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GrantPurchaseRequest(

    @SerialName("user_id")
    val userId: String,

    @SerialName("product_id")
    val productId: String,
)
