/*
 * Draws the preview of one wallpaper as a horizontally scrolling reel with a floating column of
 * action buttons, and provides a placeholder that shimmers or shows a failure for an image load.
 * renderRemixReel keeps no state except the list's scroll position: which buttons appear and what
 * they show come from its parameters, and every click goes back out through the callbacks. The
 * reel and the button column share one HazeState, so the buttons blur the image behind them. When
 * downloadAlert is SHOW it also composes the download confirmation dialog over the reel.
 */
package app.preview

import app.downloadalert.DownloadAlertState
import app.downloadalert.ImageLoadState
import app.downloadalert.DownloadAlertDialog
import app.downloadalert.sketchZoomAsyncImage
import app.downloadalert.asyncImageWithLoadState
import app.model.WallpaperDomain
import app.model.WallpaperType
import platform.LocalSystemInfo
import app.platform.supportsDownload
import app.resources.icons.Res
import app.resources.icons.ic_download
import app.ui.shimmer.shimmer
import app.ui.shimmer.shimmerBaseColor
import app.ui.shimmer.shimmerHighlightColor
import app.navigation.trueBlur
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Report
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.hazeChild
import org.jetbrains.compose.resources.painterResource

/**
 * Shimmers only while the state is Loading. Error adds a centred "Failed" label, and
 * every other state leaves an empty box.
 */
@Composable
fun renderLoadState(
    loadState: ImageLoadState,
    modifier: Modifier = Modifier
) {

    // Both colours are read in the composable body and handed to shimmer as plain arguments,
    // together with whether it should run.
    val shimmerColor = shimmerBaseColor()
    val shimmerColorHighlight = shimmerHighlightColor()

    // The caller's modifier is chained after fillMaxSize and the shimmer, so it cannot drop the
    // full-size fill or the shimmer.
    Box(
        Modifier.fillMaxSize().shimmer(
            loadState is ImageLoadState.Loading,
            shimmerColor,
            shimmerColorHighlight
        ).then(modifier)
    ) {
        // The check is by type, so any Error instance shows the label whatever it contains.
        when (loadState) {
            is ImageLoadState.Error -> {
                // The newline puts the warning sign and the word on two centred lines.
                Text(
                    "⚠️\nFailed", modifier = Modifier.align(Alignment.Center),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }

            else -> {}
        }
    }
}

/**
 * The BoxScope receiver is what lets the action Column below use align(BottomEnd) against the
 * enclosing Box.
 */
@Composable
fun BoxScope.renderRemixReel(
    hazeState: HazeState,
    type: WallpaperType,
    item: WallpaperDomain,
    showPromptDialog: () -> Unit,
    showReportDialog: () -> Unit,
    downloadAlert: DownloadAlertState,
    isDownloading: Boolean,
    updateDownloadAlert: (DownloadAlertState) -> Unit,
    onDownloadClicked: (String) -> Unit,
    downloadState: DownloadState
) {
    // Remembered so scroll position survives recomposition. The same state drives the LazyRow and
    // the swipe-hint condition.
    val scrollState = rememberLazyListState()
    // Read from the composition and used only to decide whether the download button exists.
    val platform = LocalSystemInfo.current

    // The reel is the haze source. The action Column uses hazeChild with the same HazeState, so it
    // blurs the reel behind it.
    LazyRow(
        modifier = Modifier.hazeSource(hazeState),
        state = scrollState,
    ) {
        // The reel holds a single item, so canScrollForward is true only when that item is wider
        // than the row. For example, a 400dp-wide item in a 360dp row leaves 40dp to scroll, and
        // the hint shows until the user scrolls.
        item {
            // Width is half the height; a height of 800dp gives a 400dp-wide item.
            Box(modifier = Modifier.aspectRatio(0.5f)) {
                // Both generated types go through sketchZoomAsyncImage; every other type uses
                // asyncImageWithLoadState.
                if (type != WallpaperType.UserGeneratedImage && type != WallpaperType.CommunityGeneratedImages) {
                    // The image is loaded from item.url, with item.number passed alongside.
                    asyncImageWithLoadState(
                        Modifier.aspectRatio(0.5f), item.url, item.number
                    )
                } else {
                    // The trailing true is passed only on this path.
                    sketchZoomAsyncImage(
                        Modifier.aspectRatio(0.5f),
                        item.url,
                        item.number,
                        true
                    )
                }

                // Swipe hint over the bottom of the reel
                if (isDownloading.not() && !scrollState.canScrollBackward && scrollState.canScrollForward) {
                    // The hint is hidden whenever isDownloading is true, whatever the
                    // scroll state.
                    Box(
                        modifier = Modifier
                            .padding(bottom = 14.dp)
                            .clip(RoundedCornerShape(24.dp))
                            .background(Color.Black.copy(alpha = 0.4f))
                            .align(Alignment.BottomCenter)
                    ) {
                        // Small padding inside the dark pill keeps the text off its rounded edges.
                        Row(
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Fixed light gray at 10sp reads against the 40 percent black
                            // background whatever the theme.
                            Text(
                                "Swipe to view more",
                                color = Color.LightGray,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }
        }
    }

    // Padding comes before clip, so the 20dp margin lies outside the circle, and clip comes before
    // hazeChild, so the blur stays inside the pill shape. align places the column in the enclosing
    // Box's bottom-end corner, over the reel.
    Column(
        modifier = Modifier
            .padding(20.dp)
            .align(Alignment.BottomEnd)
            .clip(CircleShape)
            .hazeChild(hazeState, trueBlur()),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 1. Generate (visible for user-generated images that carry both values)
        if (type == WallpaperType.UserGeneratedImage && item.prompt != null && item.modelUsed != null) {
            // Needs both prompt and model; if either is null there is nothing to regenerate from.
            IconButton(onClick = showPromptDialog) {
                // The string is the icon's content description for accessibility.
                Icon(Icons.Rounded.AutoAwesome, "Generate Similar Art")
            }
        }
        // 2. Download (visible where the platform supports it)
        if (platform.supportsDownload()) {
            // The button stays clickable in every download state, and each tap sends item.url to
            // onDownloadClicked.
            IconButton(onClick = { onDownloadClicked(item.url) }) {
                // Only Downloading swaps the icon for a spinner; any other status shows the
                // download icon.
                if (downloadState is DownloadState.Downloading) {
                    // Sized 24dp like the icon in the other branch, so the button keeps its size
                    // when the two swap.
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp).align(Alignment.CenterHorizontally),
                        color = Color.LightGray,
                        strokeWidth = 2.dp
                    )
                } else {
                    // Tinted light gray to match the spinner drawn while downloading.
                    Icon(
                        painterResource(Res.drawable.ic_download),
                        null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.LightGray
                    )
                }
            }
        }

        // 3. Report (always visible)
        IconButton(onClick = showReportDialog) {
            // Only this button has no condition, so the column is never empty.
            Icon(Icons.Rounded.Report, "Report Issue")
        }
    }

    // Confirming the dialog starts the same download, with the same URL, as the download button.
    if (downloadAlert == DownloadAlertState.SHOW) {
        // updateDownloadAlert is handed to the dialog so it can change the alert state, and the
        // trailing lambda is its confirm action.
        DownloadAlertDialog(updateDownloadAlert) {
            onDownloadClicked(item.url)
        }
    }
}
