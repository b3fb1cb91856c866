/*
 * Draws a 24 dp replay icon from the shared resource set, tinted white at 90% opacity.
 */
package app.preview.video

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.resources.icons.Res
import app.resources.icons.ic_replay
import org.jetbrains.compose.resources.painterResource
import androidx.compose.ui.graphics.Color

internal object ReplayIconContent {
    @Composable
    fun AnimatedVisibilityScope.renderReplayIcon() {
        Icon(
            painter = painterResource(Res.drawable.ic_replay),
            contentDescription = "Replay",
            modifier = Modifier.size(24.dp),
            tint = Color.White.copy(alpha = 0.9f),
        )
    }
}
