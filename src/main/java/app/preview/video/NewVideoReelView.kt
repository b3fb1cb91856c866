/*
 * Draws one wallpaper card inside its parent Box, sized to be twice as tall as it is wide. While
 * showVideo is true it applies the repeat mode to the shared player and shows VideoCard with the
 * player callbacks. Otherwise it shows only the thumbnail. A round column centred on top holds the
 * favourite button. Its icon and click action depend on favouritesEnabled, isSignedIn and whether
 * the item's (id, type name) pair is in the favourites set.
 */
package app.preview.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import app.model.WallpaperDomain
import app.preview.VideoUiState
import app.resources.icons.Res
import app.resources.icons.ic_heart_fill
import app.resources.icons.ic_heart_lock
import app.resources.icons.ic_heart_outline
import kotlinx.collections.immutable.ImmutableSet
import state.PlayerEvent
import org.jetbrains.compose.resources.painterResource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * Shows the live video card or a static thumbnail at a 1:2 ratio, with a favourite button centred
 * over it.
 */
@Composable
internal fun BoxScope.NewVideoReelView(
    item: WallpaperDomain,
    showVideo: Boolean,
    videoUIState: VideoUiState,
    cardState: PlayerEvent?,
    repeatMode: Int,

    releasePlayer: () -> Unit,
    isSignedIn: Boolean,
    favouritesEnabled: Boolean,
    favourites: ImmutableSet<Pair<String, String>>,
    toggleFavourite: (WallpaperDomain) -> Unit,
    onPlayerError: () -> Unit,
    onTappedScreen: () -> Unit,
    createPlayer: () -> Unit,
    launchSignInSheet: () -> Unit,
    launchPaywallSheet: () -> Unit,
) {
    // Rebuilt whenever item changes, so currentItem always matches the latest item passed in.
    val itemState = remember(key1 = item) { mutableStateOf(item) }
    // Read through the delegate, so the click handler below toggles whatever item the state holds
    // at click time.
    val currentItem by itemState
    // Recomputed when the item or the set changes. Matching uses (id, type name) pairs, so id "42"
    // counts only when paired with its own type name.
    val isFavourite =
        remember(key1 = currentItem, key2 = favourites) {
            // Nothing here writes this state, so the icon only changes when a new favourites set
            // arrives. With {("42", "A")}, item 42 of type A shows filled, and item 42 of any
            // other type shows the outline.
            mutableStateOf(
                value = favourites.contains(
                    currentItem.id to currentItem.type.name,
                ),
            )
        }
    // Captured during composition because the click lambda runs outside composition and cannot
    // read composition locals there.
    val hapticFeedback = LocalHapticFeedback.current
    if (showVideo) {
        // Runs on every recomposition while the video shows, so a changed repeatMode reaches the
        // player.
        videoUIState.applyRepeatMode(repeatMode = repeatMode)
        // The parent's last PlayerEvent goes in as error, and the card also gets the thumbnail to
        // draw.
        VideoCard(
            player = videoUIState.player,
            thumbnail = item.thumbnail,
            error = cardState,
            onPlayerError = onPlayerError,
            onTappedScreen = onTappedScreen,
            createPlayer = createPlayer,
            modifier = Modifier.aspectRatio(0.5f),
            releasePlayer = releasePlayer,
        )
    } else {
        // When the video is hidden, the player is never touched and only the thumbnail is drawn.
        VideoThumbnail(
            item.thumbnail,
            modifier = Modifier.aspectRatio(0.5f),
        )
    }
    // Padding comes before clip, so the circle clips the area inside the 20 dp padding. The column
    // is centred on the whole Box, not on the card.
    Column(
        modifier =
            Modifier
                .padding(20.dp)
                .align(Alignment.Center)
                .clip(CircleShape),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The lambda is labelled so each return@function leaves only the handler, which makes the
        // three branches mutually exclusive.
        IconButton(
            onClick = function@ {
                // When favourites are enabled the toggle runs whether or not the user is signed in.
                // Otherwise signed-in users get the paywall and everyone else the sign-in sheet.
                if (favouritesEnabled) {
                    toggleFavourite(currentItem)
                    // Haptic feedback only follows a real toggle, not the sheet launches.
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    return@function
                }
                if (isSignedIn) {
                    // Reached only when favourites are disabled and the user is signed in.
                    launchPaywallSheet()
                    return@function
                }
                // Reached only when favourites are disabled and the user is not signed in.
                launchSignInSheet()
            },
        ) {
            // Filled or outline follows isFavourite, and the locked icon shows whenever favourites
            // are disabled.
            Icon(
                painter =
                    painterResource(
                        if (favouritesEnabled) {
                            val isFav =
                                isFavourite.value
                            if (isFav) {
                                // Filled heart: favourites are enabled and the pair is in the set.
                                Res.drawable.ic_heart_fill
                            } else {
                                if (isFav) {
                                    throw NoWhenBranchMatchedException()
                                }
                                // Outline heart: favourites are enabled but the pair is absent. It
                                // stays until the caller passes a set that contains the pair.
                                Res.drawable.ic_heart_outline
                            }
                        } else {
                            // Locked heart: favourites are disabled, whatever the sign-in state or
                            // set membership.
                            Res.drawable.ic_heart_lock
                        },
                    ),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.White,
            )
        }
    }
}
