/*
 * Turns Media3 player callbacks into three lambdas: one for loading changes, one for an
 * end-of-playback flag, and one for event codes on the first rendered frame and on errors.
 */
package app.preview.video

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class PlayerEventListener(
    private val onEnd: (hidePreview: Boolean) -> Unit,
    private val onEvent: (Int) -> Unit,
    private val onLoadingUpdate: (Boolean) -> Unit,
) : Player.Listener {
    override fun onIsLoadingChanged(isLoading: Boolean) {
        super.onIsLoadingChanged(isLoading)

        onLoadingUpdate(isLoading)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)

        // Every state change calls onEnd; it passes true only for STATE_ENDED, so buffering, ready
        // and idle states pass false.
        onEnd(playbackState == Player.STATE_ENDED)
    }

    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()

        // The first frame and errors both pass false to onEnd before sending the matching Player
        // event constant.
        onEnd(false)
        onEvent(Player.EVENT_RENDERED_FIRST_FRAME)
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)

        onEnd(false)
        onEvent(Player.EVENT_PLAYER_ERROR)
    }
}
