/*
 * Composables for a video preview card that shows a thumbnail until playback can be seen, then an
 * ExoPlayer surface hosted in a PlayerView. VideoCard creates and releases the player through its
 * callbacks on lifecycle start and stop, and wires player callbacks into three local flags that
 * choose what sits on top. Those flags drive a crossfade away from the thumbnail, a loading
 * spinner and a replay icon. Player hosts the view, forwards taps, and shows a toast when it
 * enters composition with a failure event.
 */
package app.preview.video

import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil3.compose.rememberAsyncImagePainter
import androidx.media3.exoplayer.ExoPlayer
import state.PlayerEvent
import state.PlayerFailedEvent

@Composable
fun rememberPlayerView(
    player: ExoPlayer
): PlayerView {
    val context = LocalContext.current
    // Remembered without a key, so one PlayerView is built per call site and kept across
    // recompositions; only its player binding changes.
    val playerView = remember {
        PlayerView(context).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            useController = false
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
            setPlayer(player)
        }
    }

    // Keyed on player, so a new player instance is bound to the same view, and leaving composition
    // detaches the player from the view.
    DisposableEffect(player) {
        playerView.player = player
        onDispose {
            playerView.player = null
        }
    }

    return playerView
}

@Composable
fun Player(view: PlayerView, error: PlayerEvent?, modifier: Modifier = Modifier, onTappedScreen: () -> Unit) {
    val context = LocalContext.current
    Box(
        modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // Any single tap anywhere in the box is forwarded; this Box fills its space, so
                // the whole card is the tap target.
                detectTapGestures(
                    onTap = {
                        onTappedScreen.invoke()
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        AndroidView(factory = { view }, modifier = Modifier.align(Alignment.Center))
    }

    // Keyed on a constant, so this runs once when Player enters composition and reads the error
    // value from that moment. For example, code 2001 or 2002 gives the connection message, while
    // code 1000 gives "An error occurred. Code: 1000". Any event that is not a PlayerFailedEvent
    // shows nothing.
    LaunchedEffect(true) {
        if (error is PlayerFailedEvent) {
            val errorMessage = when (error.code) {
                2001, 2002 -> "Please check your internet connection"
                else -> "An error occurred. Code: ${error.code}"
            }

            Toast.makeText(
                context, errorMessage, Toast.LENGTH_SHORT
            ).show()
        }
    }
}

@OptIn(UnstableApi::class)
@Composable
fun VideoCard(
    player: ExoPlayer?,
    thumbnail: String,
    error: PlayerEvent?,
    onPlayerError: () -> Unit,
    onTappedScreen: () -> Unit,
    createPlayer: () -> Unit,
    modifier: Modifier = Modifier,
    releasePlayer: () -> Unit,
) {
    // Starts false and is set true only by the first-rendered-frame event; it controls the
    // thumbnail crossfade.
    var isPlayerReady by remember { mutableStateOf(false) }
    var isErrorShown by remember { mutableStateOf(false) }
    var isThumbnailShown by remember { mutableStateOf(false) }

    // Stores playWhenReady into isErrorShown, which together with isThumbnailShown decides whether
    // the spinner appears.
    val onReady: (Boolean) -> Unit = { playWhenReady -> isErrorShown = playWhenReady }
    val onIsPlaying: (Boolean) -> Unit = { isPlaying -> isThumbnailShown = isPlaying }
    // Only two event codes are handled; every other event is ignored.
    val eventListener: (Int) -> Unit = { event ->
        when (event) {
            androidx.media3.common.Player.EVENT_RENDERED_FIRST_FRAME -> isPlayerReady = true

            androidx.media3.common.Player.EVENT_PLAYER_ERROR -> onPlayerError.invoke()
        }
    }

    // Create the player when the screen starts and release it when it stops
    ComposableLifecycle { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                createPlayer.invoke()
            }

            Lifecycle.Event.ON_STOP -> {
                releasePlayer.invoke()
            }

            else -> {}
        }
    }

    Box(modifier = Modifier.then(modifier), contentAlignment = Alignment.Center) {
        // While player is null, only the thumbnail and overlays are composed, so the listener and
        // view exist only when a player does.
        player?.let {
            PlayerListener(
                player = player,
                onLoadingUpdate = onReady,
                onEnd = onIsPlaying,
                onEvent = eventListener,
            )

            val playerView = rememberPlayerView(player)
            Player(view = playerView, onTappedScreen = onTappedScreen, error = error)
        }

        // The thumbnail stays until the first video frame is rendered
        Crossfade(targetState = isPlayerReady, animationSpec = tween(200)) { ready ->
            if (!ready) {
                VideoThumbnail(thumbnail = thumbnail, modifier = modifier)
            }
        }

        // The spinner is visible only while isErrorShown is true and isThumbnailShown is false. If
        // both are true, the replay icon appears instead.
        if (isErrorShown && !isThumbnailShown) {
            CircularProgressIndicator()
        }

        // The icon springs in with visible bounce at damping 0.5, but its exit uses a zero-length
        // tween, so it disappears at once.
        AnimatedVisibility(
            visible = isThumbnailShown,
            enter = scaleIn(animationSpec = spring(dampingRatio = 0.5f)),
            exit = scaleOut(animationSpec = tween(0)),
            modifier = Modifier
                .align(Alignment.Center)
                .shadow(1.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.5f))
                .padding(10.dp),
            content = VideoCardSingletons.replayIcon,
        )

    }


}

@Composable
fun BoxScope.VideoThumbnail(thumbnail: String, modifier: Modifier = Modifier) {
    // The thumbnail string is passed straight to the image loader, and Crop fills the box,
    // trimming whatever overflows the aspect ratio.
    Image(
        painter = rememberAsyncImagePainter(thumbnail),
        contentDescription = "Preview",
        modifier = Modifier.align(Alignment.Center).then(modifier),
        contentScale = ContentScale.Crop
    )
}
