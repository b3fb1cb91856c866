/*
 * Holds one shared lambda that draws the replay icon inside an AnimatedVisibility scope.
 */
package app.preview.video

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object VideoCardSingletons {
    val replayIcon: @Composable (AnimatedVisibilityScope.() -> Unit) = {
        ReplayIconContent.run { renderReplayIcon() }
    }
}
