/*
 * Attaches a PlayerEventListener to the player while this is in the composition and removes it on
 * dispose.
 */
package app.preview.video

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.media3.common.Player

@Composable
fun PlayerListener(
    player: Player,
    onLoadingUpdate: (isLoading: Boolean) -> Unit,
    onEnd: (hidingPreview: Boolean) -> Unit,
    onEvent: (event: Int) -> Unit,
) {
    // Keyed on the player alone, so the lambdas from the first composition with that player stay
    // in use.
    DisposableEffect(key1 = player) {
        val listener = PlayerEventListener(onEnd, onEvent, onLoadingUpdate)
        player.addListener(listener)

        onDispose {
            player.removeListener(listener)
        }
    }
}
