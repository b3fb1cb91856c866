/*
 * Decodes a grant reply made of a numeric code, an optional message and an optional data block.
 * The data block holds the spark balance, the entitlement names and a vote status string, which
 * toVoteStatus turns into the VoteStatus enum.
 */
package app.network.dto

import app.model.VoteStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GrantEntitlementResponse(
    @SerialName("code") val code: Int,
    @SerialName("data") val data: Data? = null,
    @SerialName("message") val message: String? = null,
) {
    /**
     * All three fields lack defaults, so a data object missing any of them fails to decode, while
     * an absent data key leaves data null.
     */
    @Serializable
    data class Data(
        @SerialName("current_sparks") val currentSparks: Int,
        @SerialName("entitlements") val entitlements: List<String>,
        @SerialName("vote_status") val voteStatus: String
    ) {
        fun toVoteStatus(): VoteStatus{
            // valueOf is case-sensitive and throws IllegalArgumentException when voteStatus
            // matches no VoteStatus constant name.
            return VoteStatus.valueOf(voteStatus)
        }

    }
}
