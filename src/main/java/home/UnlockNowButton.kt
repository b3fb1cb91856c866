/*
 * Shows a tappable Unlock Now label only while the subscription state is Locked. A tap sends
 * signed-in users to the paywall with the "main" argument and everyone else to sign-in. The
 * subscription state is read during composition, so the label appears or disappears as that state
 * changes, while the signed-in check waits until the tap.
 */
package home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.generation.LockState as SubscriptionState
import ui.about.AppTheme

@Composable
internal fun UnlockNowButton(
    state: State<HomeUiState>,
    onOpenPaywall: (String) -> Unit,
    onSignIn: () -> Unit,
    subscriptionState: State<SubscriptionState>,
) {
    if (subscriptionState.value == SubscriptionState.Locked) {
        Text(
            buildAnnotatedString {
                // Only the words are underlined; the text appended after this span keeps the plain
                // style.
                withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) {
                    append("Unlock Now")
                }
                append(" \ud83d\udc51")
            },
            Modifier
                .padding(vertical = 4.dp)
                .clickable {
                    // signedIn is read when tapped, so the choice follows the latest home state
                    // rather than the state at composition.
                    if (state.value.signedIn) {
                        onOpenPaywall("main")
                    } else {
                        onSignIn()
                    }
                },
            color = AppTheme.colors.accent,
            letterSpacing = 0.5.sp,
            lineHeight = 12.sp,
            style = MaterialTheme.typography.labelLarge.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}
