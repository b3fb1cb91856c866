/*
 * Turns each LoadState into the content drawn inside the sign-in button. Idle shows a label and
 * loading shows a small spinner. Success shows a label followed by a check icon, and an error
 * shows the error's own message.
 */
package auth.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.generation.LoadState

object ComposableSingletons {
    val signInContent: @Composable (LoadState) -> Unit = { state ->
        when (state) {
            LoadState.None -> Text("Continue with Google")
            // The spinner is 20dp and tinted onPrimary so that it fits inside the button in place
            // of the label.
            LoadState.Loading ->
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = ui.about.AppTheme.colors.onPrimary,
                    strokeWidth = 2.dp,
                )

            is LoadState.Success -> {
                Text("Successfully signed in")
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "Done",
                    modifier = Modifier.padding(start = 5.dp),
                )
            }

            is LoadState.Error -> Text(state.message)
        }
    }
}
