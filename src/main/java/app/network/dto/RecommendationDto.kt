/*
 * Holds one recommendation decoded by kotlinx.serialization, reading searchQuery from
 * "search_query"; a missing social field becomes null.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecommendationDto(
    val title: String,
    val type: String,
    val thumbnail: String,
    @SerialName("search_query")
    val searchQuery: String,
    val position: Int,
    val social: String? = null
)
