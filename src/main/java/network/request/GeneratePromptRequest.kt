/*
 * Serializes a single keywords string as a JSON object under the key keywords.
 */
package network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GeneratePromptRequest(

    @SerialName("keywords")
    val keywords: String
)
