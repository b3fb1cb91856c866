package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.model.VoteStatus

/**
 * Absent data or message fields decode as null.
 */
@Serializable
data class PurchaseRefreshedResponse(
    val code: Int,
    val data: Data? = null,
    val message: String? = null
) {
    
    /**
     * voteStatusEnum throws IllegalArgumentException unless vote_status exactly matches a
     * VoteStatus constant name.
     */
    @Serializable
    data class Data(
        @SerialName("current_sparks")
        val currentSparks: Int,
        val entitlements: List<String>,
        @SerialName("vote_status")
        val voteStatus: String
    ) {
        
        /**
         * Get vote status as VoteStatus enum
         */
        val voteStatusEnum: VoteStatus
            get() = VoteStatus.valueOf(voteStatus)
    }
}
