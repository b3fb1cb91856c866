/*
 * Four states, running from UNKNOWN and NOT_ELIGIBLE to CAN_CAST and CASTED.
 */
package app.model

/**
 * Whether the user may vote for the next series; the server's vote_status names these constants.
 */
enum class VoteStatus {
    UNKNOWN,
    NOT_ELIGIBLE,
    CAN_CAST,
    CASTED
}
