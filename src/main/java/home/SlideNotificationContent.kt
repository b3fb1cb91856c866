/*
 * Builds the vote button, whose click opens either the vote sheet or the not-eligible info
 * depending on the vote status.
 */
package home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ui.about.EnhancedButton
import app.model.VoteStatus

@Composable
internal fun VoteNowButton(
    voteStatus: State<VoteStatus>,
    showVoteSheet: MutableState<Boolean>,
    showNotEligibleInfo: MutableState<Boolean>,
) {
    EnhancedButton(
        {
            // The status is read at click time, not at composition. Any other status makes the
            // click do nothing.
            when (voteStatus.value) {
                VoteStatus.CAN_CAST -> {
                    showVoteSheet.value = true
                }
                VoteStatus.NOT_ELIGIBLE -> {
                    showNotEligibleInfo.value = true
                }
                else -> Unit
            }
        }
    ) {
        VoteNowButtonContent(voteStatus)
    }
}
