/*
 * Shows a slide notification asking which collection the user wants new wallpapers from. A vote
 * button sits inside it and sets one of the two flags passed in.
 */
package home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ui.about.SlideNotification
import app.model.VoteStatus

@Composable
internal fun CollectionNotificationItem(
    voteStatus: State<VoteStatus>,
    showVoteSheet: MutableState<Boolean>,
    showNotEligibleInfo: MutableState<Boolean>,
) {
    SlideNotification("From which collection do you want to see new wallpapers?") {
        VoteNowButton(voteStatus, showVoteSheet, showNotEligibleInfo)
    }
}
