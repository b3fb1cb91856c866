/*
 * Shows the component's live wallpapers in a full-screen vertical pager, collecting its wallpaper,
 * sign-in, favourites, lock and player flows as Compose state. Every page gets the shared player,
 * but only the pager's current page is told to show video, and its createPlayer plays the
 * wallpaper at that page index. One long-lived collector keeps the latest player event as the card
 * state for all pages. The Set button opens the paywall, or downloads the video, updates the
 * wallpaper card and then marks the live wallpaper active.
 */
package app.preview.live

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import app.generation.LockState
import app.preview.WallpaperState
import app.preview.video.NewVideoReelView
import kotlinx.collections.immutable.toImmutableSet
import state.PlayerEvent
import state.PlayerFailedEvent
import video.wallpaper.VideoWallpaperComponent
import welridex.ai.TrueAIApp

/**
 * The live wallpapers, one a page, starting at the component's initial wallpaper: the current page plays, the others
 * show their thumbnail. "Set" saves the video and keeps it as the current wallpaper card; a locked one opens the paywall.
 */
@Composable
fun LivePreviewScreen(
    snackbarHostState: SnackbarHostState,
    wallpaperComponent: VideoWallpaperComponent,
    onSignInRequired: () -> Unit,
) {
    val context = LocalContext.current
    val wallpapers by wallpaperComponent.wallpapers.collectAsState()
    val isSignedIn by wallpaperComponent.isSignedIn.collectAsState()
    val favourites by wallpaperComponent.favourites.collectAsState()
    val lockStates by wallpaperComponent.lockStates.collectAsState()
    val playerState by wallpaperComponent.playerState.collectAsState()
    // Holds only the most recent event, and each new one replaces it for every page.
    var playerEvent by remember { mutableStateOf<PlayerEvent?>(null) }
    // Keyed on the component, so the collector restarts only for a different component. It starts
    // before the empty-list return below, so events are still collected while no wallpapers exist.
    LaunchedEffect(wallpaperComponent) {
        wallpaperComponent.events.collect { event ->
            playerEvent = event as PlayerEvent
            // showSnackbar suspends until the snackbar is gone, so the next event waits until
            // then.
            if (event is PlayerFailedEvent) snackbarHostState.showSnackbar(event.message)
        }
    }
    // With no wallpapers, no pager state is created and wallpapers[page] is never indexed.
    if (wallpapers.isEmpty()) return
    // indexOfFirst gives -1 for an absent id, which is clamped to page 0. For ids [a, b, c],
    // initial id c gives page 2 and an unknown id gives 0.
    val initialPage = wallpapers.indexOfFirst { it.id == wallpaperComponent.initialWallpaperId }.coerceAtLeast(0)
    val pagerState = rememberPagerState(initialPage) { wallpapers.size }
    VerticalPager(pagerState, Modifier.fillMaxSize().background(Color.Black)) { page ->
        val item = wallpapers[page]
        // A null lock map or any state other than Unlocked counts as locked, which disables
        // favourites and sends Set to the paywall.
        val unlocked = lockStates?.get(item.id) == LockState.Unlocked
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // releasePlayer reports false when the context is not an Activity. createPlayer
            // captures this page's index, so playback targets the wallpaper on the page that asks.
            NewVideoReelView(
                item = item,
                showVideo = page == pagerState.currentPage,
                videoUIState = playerState,
                cardState = playerEvent,
                repeatMode = Player.REPEAT_MODE_OFF,
                releasePlayer = { wallpaperComponent.releasePlayer((context as? Activity)?.isChangingConfigurations == true) },
                isSignedIn = isSignedIn,
                favouritesEnabled = unlocked,
                favourites = favourites.toImmutableSet(),
                toggleFavourite = wallpaperComponent::toggleFavourite,
                onPlayerError = wallpaperComponent::reportPlayerError,
                onTappedScreen = wallpaperComponent::restartPlayback,
                createPlayer = { wallpaperComponent.playWallpaperAt(context, page) },
                launchSignInSheet = onSignInRequired,
                launchPaywallSheet = wallpaperComponent::openPaywall,
            )
            Button(
                onClick = {
                    if (!unlocked) wallpaperComponent.openPaywall()
                    else wallpaperComponent.downloadVideo(context, item) { card ->
                        TrueAIApp.updateWallpaperCard(context, card)
                        // Runs in the callback given to downloadVideo, after the card update.
                        wallpaperComponent.setLiveWallpaperActive()
                    }
                },
                enabled = wallpaperComponent.downloadState !is WallpaperState.Applying,
                modifier = Modifier.align(Alignment.BottomCenter).padding(32.dp),
            ) { Text("Set") }
        }
    }
}
