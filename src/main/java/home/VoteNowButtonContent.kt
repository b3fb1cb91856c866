/*
 * Draws the inner content of the vote button for the current vote status. CAN_CAST gets the Vote
 * Now label, NOT_ELIGIBLE gets the label plus a small icon, and any other status draws nothing.
 */
package home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.model.VoteStatus
import org.jetbrains.compose.resources.painterResource
import app.resources.icons.Res
import app.resources.icons.ic_vote_not_eligible

@Composable
internal fun VoteNowButtonContent(voteStatus: State<VoteStatus>) {
    when (voteStatus.value) {
        VoteStatus.NOT_ELIGIBLE -> {
            // Copies the inherited text style but with an unspecified line height, so the
            // surrounding style's line height is not applied to the label.
            Text(
                "Vote Now",
                style = LocalTextStyle.current.copy(lineHeight = TextUnit.Unspecified)
            )
            // Leaves a 5dp gap before the 12dp icon, which has no content description.
            Spacer(Modifier.width(5.dp))
            Icon(
                painterResource(Res.drawable.ic_vote_not_eligible),
                null,
                Modifier.size(12.dp)
            )
        }

        VoteStatus.CAN_CAST -> {
            Text(
                "Vote Now",
                style = LocalTextStyle.current.copy(lineHeight = TextUnit.Unspecified)
            )
        }

        else -> Unit
    }
}
