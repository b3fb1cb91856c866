/*
 * Renders one wallpaper preview with a column of action buttons over it. With no related items a
 * single cropped image is shown. Otherwise a horizontal row puts the lead item first and the
 * related reels after it, and a LaunchedEffect watches the row's first visible index to decide
 * which reel reelState holds. Download, favourite and share read reelState at tap time, so they
 * act on the swiped-to reel, while the series and creator buttons use the lead item. The image
 * helpers track each Coil request's state and draw placeholders, spinners or error labels on
 * mobile only. The small get, set and notify helpers keep the click logic outside the composables.
 */
package app.downloadalert

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import logging.Logger
import app.model.WallpaperDomain
import app.model.WallpaperType
import platform.LocalSystemInfo
import platform.LocalLinkHandler
import platform.LinkHandler
import app.platform.isMobile
import app.preview.DownloadState
import app.preview.renderLoadState
import app.resources.icons.Res
import app.resources.icons.ic_author
import app.resources.icons.ic_desktop
import app.resources.icons.ic_download
import app.resources.icons.ic_heart_outline
import app.resources.icons.ic_heart_fill
import app.resources.icons.ic_heart_lock
import app.resources.icons.ic_series
import app.ui.placeholder.placeholder
import app.ui.placeholder.placeholderColor
import app.ui.placeholder.placeholderHighlightColor
import app.navigation.trueBlur
import coil3.compose.AsyncImage
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.crossfade
import coil3.compose.AsyncImagePainter
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.hazeChild
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ui.about.AppTheme
import ui.about.LocalHostProvider
import org.jetbrains.compose.resources.painterResource
import ui.about.MessageHost

/**
 * Reading the value inside a composable makes that composable recompose when the flag changes.
 */
fun readFlag(state: MutableState<Boolean>): Boolean = state.value

/**
 * Emits the row's items: the lead item at index 0, then each related reel from index 1. ReelView's
 * visible-index effect relies on this layout to map a row index back to a reel.
 */
fun addReelRow(
    reels: ImmutableList<WallpaperDomain>,
    relatedItem: WallpaperDomain,
    isLast: Boolean,
    scope: LazyListScope,
) {
    // The lead item always takes index 0, and its banner is the only overlay the row draws itself.
    scope.item {
        Box {
            // An aspect ratio of 0.5 makes height twice the width, e.g. 200dp wide gives 400dp
            // tall.
            asyncImageWithLoadState(Modifier.aspectRatio(0.5f), relatedItem.thumbnail, relatedItem.number)
            // The "Swipe for more" banner is drawn over the bottom of the lead item only when
            // isLast is false.
            if (!isLast) {
                // The banner is a half-transparent black strip with rounded top corners, centred
                // in a full-width box pinned to the image's bottom edge.
                Box(modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter)) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
                            .background(Color.Black.copy(alpha = 0.5f)),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Swipe for more",
                            modifier = Modifier.padding(8.dp),
                            color = Color.LightGray,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W100,
                            style = LocalTextStyle.current.copy(lineHeight = TextUnit.Unspecified),
                        )
                    }
                }
            }
        }
    }
    // No item keys are given, so these items are identified by their position in the row.
    scope.items(reels) { reel ->
        asyncImageWithLoadState(Modifier.aspectRatio(0.5f), reel.thumbnail, reel.number)
    }
}

/**
 * Shows a cropped image from a URL with loading and error overlays on mobile only. When zoomed is
 * true, a centred spinner replaces the shimmer placeholder.
 */
@Composable
fun sketchZoomAsyncImage(
    modifier: Modifier = Modifier,
    model: String,
    contentDescription: String,
    zoomed: Boolean = false,
    loadingVisible: Boolean = true,
) {
    val platform = LocalSystemInfo.current
    val context = LocalContext.current
    // Rebuilt only when model changes; the crossfade choice is fixed at that point.
    val imageLoader = remember(model) {
        ImageRequest.Builder(context).data(model)
            .crossfade(platform.isMobile())
            .build()
    }
    // Updated through onState on every painter change and held for the composable's lifetime;
    // unlike the request, it is not keyed on model.
    val imageState = remember { mutableStateOf<AsyncImagePainter.State>(AsyncImagePainter.State.Empty) }
    // loadingVisible picks the zoomable image; otherwise a plain image shares the same request and
    // state.
    if (loadingVisible) {
        AsyncImage(
            imageLoader,
            contentDescription,
            modifier = modifier,
            onState = { imageState.value = it },
            contentScale = ContentScale.Crop,
        )
    } else {
        AsyncImage(
            imageLoader,
            contentDescription,
            modifier = modifier,
            onState = { imageState.value = it },
            contentScale = ContentScale.Crop,
        )
    }
    // On non-mobile platforms no placeholder, spinner or error label is drawn, only the image.
    if (platform.isMobile()) {
        // Without zoom the placeholder covers the image while it is loading.
        val placeholderModifier = if (!zoomed) {
            Modifier.placeholder(
                imageState.value is AsyncImagePainter.State.Loading,
                placeholderColor(),
                placeholderHighlightColor(),
            )
        } else {
            Modifier
        }
        // The overlay fills the image area and applies the caller's modifier so it lines up with
        // the image.
        Box(modifier = Modifier.fillMaxSize().then(placeholderModifier).then(modifier)) {
            // When zoomed, a progress spinner replaces the placeholder during loading.
            AnimatedVisibility(
                visible = zoomed && imageState.value is AsyncImagePainter.State.Loading,
                modifier = Modifier.align(Alignment.Center),
            ) {
                CircularProgressIndicator(
                    color = AppTheme.colorScheme.primary,
                )
            }
            // An error label is drawn over the image once loading has failed.
            if (imageState.value is AsyncImagePainter.State.Error) {
                Text(
                    text = "\u26a0\ufe0f\nFailed",
                    modifier = Modifier.align(Alignment.Center),
                    color = AppTheme.colorScheme.error,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Shows a cropped image whose request listener keeps an ImageLoadState in step with Coil, so
 * renderLoadState can draw its overlay on mobile. The state moves from None to Loading, then to
 * Success or Error, as the request reports.
 */
@Composable
fun asyncImageWithLoadState(
    modifier: Modifier = Modifier,
    model: String,
    contentDescription: String,
) {
    val platform = LocalSystemInfo.current
    // Not keyed on model, so after a model change the old state stays until the new request
    // starts.
    val loadState = remember { mutableStateOf<ImageLoadState>(ImageLoadState.None) }
    val context = LocalContext.current
    // The listener writes into loadState held across recompositions, so state changes from the
    // request trigger recomposition.
    val imageRequest = remember(model) {
        ImageRequest.Builder(context)
            .data(model)
            .crossfade(platform.isMobile())
            .listener(object : ImageRequest.Listener {
                // onStart fires whenever this request begins executing, which switches the overlay
                // back to Loading.
                override fun onStart(request: ImageRequest) {
                    setLoadState(loadState, ImageLoadState.Loading)
                }

                // The error state is built without a retry action, so renderLoadState receives a
                // null retry.
                override fun onError(request: ImageRequest, result: ErrorResult) {
                    setLoadState(loadState, ImageLoadState.Error())
                }

                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                    setLoadState(loadState, ImageLoadState.Success)
                }
            })
            .build()
    }
    // The Box stacks the load-state overlay on top of the image.
    Box {
        AsyncImage(
            model = imageRequest,
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = ContentScale.Crop,
        )
        // Load state overlays are drawn only on mobile.
        if (platform.isMobile()) {
            renderLoadState(getLoadState(loadState))
        }
    }
}

/**
 * Read during asyncImageWithLoadState's composition, so writes from the listener recompose it.
 */
fun getLoadState(state: MutableState<ImageLoadState>): ImageLoadState = state.value

/**
 * Called from Coil's request listener, and writing the snapshot state is what updates the overlay.
 */
fun setLoadState(state: MutableState<ImageLoadState>, value: ImageLoadState) {
    state.value = value
}

/**
 * Reading this inside a composable subscribes it to the shown reel, as ReelView does for
 * currentReel.
 */
fun getReel(state: MutableState<WallpaperDomain>): WallpaperDomain = state.value

/**
 * Called only from ReelView's visible-index effect, which keeps reelState matching the row's first
 * visible item.
 */
fun setReel(state: MutableState<WallpaperDomain>, value: WallpaperDomain) {
    state.value = value
}

/**
 * Passes the reel's relation unchanged, so a null relation would reach the callback as null.
 * ReelView shows this button only when the lead item's relation is set.
 */
fun notifyRelatedSeriesClicked(onClick: (String?) -> Unit, reel: WallpaperDomain) {
    onClick(reel.relation)
}

/**
 * Reads the state at tap time, so the download targets the reel shown when tapped, not the one at
 * composition.
 */
fun notifyDownloadClicked(onClick: (Boolean, String) -> Unit, state: MutableState<WallpaperDomain>) {
    onClick(false, getReel(state).url)
}

/**
 * The message names the reel's author. The trailing lambda passes the SnackbarResult from the host
 * to onCreatorSnackbarAction, together with the scope, link handler and reel.
 */
fun showCreatorSnackbar(host: MessageHost, reel: WallpaperDomain, scope: CoroutineScope, urlLauncher: LinkHandler) {
    host.showMessage(
        "This wallpaper is created by " + reel.author + " for Huebox. Visit their social profile to support them.",
        "Visit",
        true,
    ) { result -> onCreatorSnackbarAction(scope, urlLauncher, reel, result) }
}

fun onCreatorSnackbarAction(
    scope: CoroutineScope,
    urlLauncher: LinkHandler,
    reel: WallpaperDomain,
    action: SnackbarResult,
) {
    // Only the snackbar action opens the profile; a dismissal does nothing.
    if (action == SnackbarResult.ActionPerformed) {
        // Launched in the composition's scope, so it is cancelled if ReelView leaves composition.
        scope.launch {
            // authorSocial is asserted non-null. For the lead item ReelView passes in, the
            // requireNotNull check that runs before the creator button is drawn keeps this
            // assertion from failing.
            urlLauncher.open(reel.authorSocial!!)
        }
    }
}

/**
 * Passes no action label or callback, only the message with a dismiss action.
 */
fun showDesktopHintSnackbar(host: MessageHost) {
    host.showMessage(
        "This wallpaper is ideal for desktops or iPads. Scroll horizontally to see the full wallpaper.",
        withDismissAction = true,
    )
}

fun onFavouriteClicked(
    hasSubscription: Boolean,
    toggle: (WallpaperDomain) -> Unit,
    haptic: HapticFeedback,
    isLoggedIn: Boolean,
    launchPaywallSheet: () -> Unit,
    launchSignInSheet: () -> Unit,
    state: MutableState<WallpaperDomain>,
) {
    // Order matters: subscribers toggle directly, logged-in users without a subscription get the
    // paywall, and everyone else is sent to sign in.
    if (hasSubscription) {
        // Toggles the reel read at tap time, which is the swiped-to reel rather than the lead
        // item.
        toggle(getReel(state))
        // Haptic feedback only follows an actual toggle, never the paywall or sign-in paths.
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        return
    }
    if (isLoggedIn) {
        launchPaywallSheet()
        return
    }
    launchSignInSheet()
}

/**
 * true tells the download callback that the user has confirmed, in contrast to the false sent by
 * the download button.
 */
fun notifyDownloadAlertConfirmed(
    onConfirm: (Boolean, String) -> Unit,
    state: MutableState<WallpaperDomain>,
) {
    onConfirm(true, getReel(state).url)
}

/**
 * Takes the lead item plus optional related reels and renders them with the action column.
 * parentType and type decide the desktop hint, while hasSubscription and isLoggedIn decide the
 * favourite and creator buttons. The download callback reports which URL to fetch and whether the
 * user has confirmed it.
 */
@Composable
fun BoxScope.ReelView(
    hazeState: HazeState,
    parentType: WallpaperType,
    type: WallpaperType,
    isLoggedIn: Boolean,
    hasSubscription: Boolean,
    item: WallpaperDomain,
    isDownloading: Boolean,
    downloadAlert: DownloadAlertState,
    updateDownloadAlert: (DownloadAlertState) -> Unit,
    onDownloadClicked: (Boolean, String) -> Unit,
    onRelatedSeriesClicked: (String?) -> Unit,
    favourites: ImmutableList<Pair<String, String>>,
    onVisibleItemIndexChange: (Int) -> Unit,
    downloadState: DownloadState,
    toggleFavourite: (WallpaperDomain) -> Unit,
    onShare: (WallpaperDomain) -> Unit,
    relatedItems: ImmutableList<WallpaperDomain> = persistentListOf(),
    launchSignInSheet: () -> Unit,
    launchPaywallSheet: () -> Unit,
) {
    val platform = LocalSystemInfo.current
    // Not keyed on item, so the row's scroll position carries over to a new lead item, and the
    // restarted effect then selects the reel at that position.
    val listState = rememberLazyListState()
    // Reset to the new lead item whenever item changes, dropping any reel picked by swiping.
    val reelState = remember(item) { mutableStateOf(item) }
    // Reading the state here makes this composable observe reelState, so a swipe recomposes and
    // rekeys the favourite lookup below.
    val currentReel = getReel(reelState)
    // Recomputed whenever the shown reel or the favourites list changes; favourites are matched on
    // the (id, type name) pair.
    val isFavouriteState = remember(currentReel, favourites) {
        // Example: favourites holding the pair of the shown reel's id and "Series", for a reel of
        // type Series, makes the flag true; the same id under another type does not match.
        mutableStateOf(favourites.contains(getReel(reelState).id to getReel(reelState).type.name))
    }
    val haptic = LocalHapticFeedback.current
    // Keyed on item and relatedItems, so it starts again with a new lead item or a related row
    // that arrives after the first composition, and always sees the current ones. It only collects when
    // the related row exists.
    LaunchedEffect(item, relatedItems) {
        if (!relatedItems.isEmpty()) {
            // Keeps the shown reel in sync with the first visible item of the row.
            snapshotFlow { listState.firstVisibleItemIndex }.collectLatest { index ->
                onVisibleItemIndexChange(index)
                Logger.debug("\u2b07\ufe0f First visible item index $index")
                // Example: scrolling to index 3 selects relatedItems[2], and scrolling back to 0
                // restores the lead item.
                if (index == 0) {
                    setReel(reelState, item)
                } else {
                    // The lead item sits at index 0 of the row, so row index i maps to
                    // relatedItems[i - 1]; an index past the end leaves the current reel
                    // unchanged.
                    val next = relatedItems.getOrNull(index - 1)
                    if (next != null) {
                        setReel(reelState, next)
                    }
                }
                Logger.debug("Item " + getReel(reelState).number)
            }
        }
    }
    // Without related items there is no row, so listState goes unused and reelState keeps the lead
    // item.
    if (relatedItems.isEmpty()) {
        Box(modifier = Modifier.hazeSource(hazeState)) {
            when (type) {
                // Desktop wallpapers use the sketch image with zoomed false, so a shimmer
                // placeholder rather than a spinner shows while loading; other types get the
                // load-state overlay.
                WallpaperType.Desktop ->
                    sketchZoomAsyncImage(Modifier.aspectRatio(0.5f), item.thumbnail, item.number)
                else ->
                    asyncImageWithLoadState(Modifier.aspectRatio(0.5f), item.thumbnail, item.number)
            }
        }
    } else {
        // The row is the haze source, so the action column's blur samples whichever reel is
        // scrolled behind it.
        LazyRow(
            modifier = Modifier.hazeSource(hazeState),
            state = listState,
        ) {
            addReelRow(relatedItems, item, isDownloading, this)
        }
    }
    // The action column sits at the bottom end with 20dp padding and is clipped to a circle. It is
    // blurred from hazeState, which both image branches register as their source.
    Column(
        modifier = Modifier
            .padding(20.dp)
            .align(Alignment.BottomEnd)
            .clip(CircleShape)
            .hazeChild(hazeState, trueBlur()),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The series button appears only when the lead item has a relation, whichever reel is
        // shown.
        if (item.relation != null) {
            // Uses the lead item, not the reel currently shown in the row.
            IconButton(onClick = { notifyRelatedSeriesClicked(onRelatedSeriesClicked, item) }) {
                Icon(
                    painter = painterResource(Res.drawable.ic_series),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.LightGray,
                )
            }
        }
        // Non-mobile platforms get no download button at all.
        if (platform.isMobile()) {
            // Reads reelState, so the download targets the reel currently shown; false marks the
            // request as not yet confirmed.
            IconButton(onClick = { notifyDownloadClicked(onDownloadClicked, reelState) }) {
                // While downloadState is Downloading, a small spinner replaces the icon, but the
                // button stays clickable.
                if (downloadState is DownloadState.Downloading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp).align(Alignment.CenterHorizontally),
                        color = Color.LightGray,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Icon(
                        painter = painterResource(Res.drawable.ic_download),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.LightGray,
                    )
                }
            }
        }
        // The creator button and its snackbar are tied to the lead item's author, not to the
        // swiped-to reel.
        if (item.author != null) {
            // Throws IllegalArgumentException during composition if an author is set without a
            // profile URL.
            requireNotNull(item.authorSocial)
            val host = LocalHostProvider.current
            val urlLauncher = LocalLinkHandler.current
            val scope = rememberCoroutineScope()
            // The creator button stays disabled without a subscription.
            IconButton(
                onClick = { showCreatorSnackbar(host, item, scope, urlLauncher) },
                enabled = hasSubscription,
            ) {
                Icon(
                    painter = painterResource(Res.drawable.ic_author),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.LightGray,
                )
            }
        }
        // The desktop hint appears only when a desktop wallpaper is opened from a non-desktop
        // parent.
        if (type == WallpaperType.Desktop && parentType != WallpaperType.Desktop) {
            val host = LocalHostProvider.current
            IconButton(onClick = { showDesktopHintSnackbar(host) }) {
                Icon(
                    painter = painterResource(Res.drawable.ic_desktop),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.LightGray,
                )
            }
        }
        // Community and user generated images never offer the favourite button.
        if (type != WallpaperType.CommunityGeneratedImages && type != WallpaperType.UserGeneratedImage) {
            // Taps pass reelState itself, so the favourite toggle reads the shown reel at tap
            // time.
            IconButton(
                onClick = {
                    onFavouriteClicked(
                        hasSubscription,
                        toggleFavourite,
                        haptic,
                        isLoggedIn,
                        launchPaywallSheet,
                        launchSignInSheet,
                        reelState,
                    )
                },
            ) {
                // Without a subscription the locked icon shows regardless of whether the reel is a
                // favourite.
                val icon = if (hasSubscription) {
                    // The heart follows isFavouriteState, which changes only when favourites or
                    // the shown reel change.
                    when (readFlag(isFavouriteState)) {
                        true -> Res.drawable.ic_heart_fill
                        false -> Res.drawable.ic_heart_outline
                    }
                } else {
                    Res.drawable.ic_heart_lock
                }
                Icon(
                    painter = painterResource(icon),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.LightGray,
                )
            }
        }
        // Shares the reel currently shown.
        IconButton(onClick = { onShare(getReel(reelState)) }) {
            Icon(Icons.Default.Share, contentDescription = "Share", modifier = Modifier.size(24.dp), tint = Color.LightGray)
        }
    }
    // Whether the dialog shows comes only from the caller's downloadAlert parameter, and the
    // dialog receives updateDownloadAlert.
    if (downloadAlert == DownloadAlertState.SHOW) {
        // Confirming the dialog repeats the download call with true for the reel currently shown.
        DownloadAlertDialog(updateDownloadAlert) { notifyDownloadAlertConfirmed(onDownloadClicked, reelState) }
    }
}
