/*
 * Serializes a list of id strings under the JSON key ids, which comes from the property name
 * because no SerialName is given.
 */
package network.request

import kotlinx.serialization.Serializable

@Serializable
data class IdRequest(
    val ids : List<String>
)
