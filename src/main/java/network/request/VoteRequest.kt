package network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The series voted for (one to three ids).
 */
@Serializable
data class VoteRequest(
    @SerialName("series")
    val series: List<String>
)
