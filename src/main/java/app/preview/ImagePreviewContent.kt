package app.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.downloadalert.DownloadAlertState
import app.downloadalert.WallpaperPreviewContent
import app.generation.LockState
import app.model.WallpaperCategory
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.navigation.trueBlur
import ui.about.EnhancedButton
import ui.about.MessageHost
import logging.Logger
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import io.github.alexzhirkevich.compottie.LottieAnimationState
import io.github.alexzhirkevich.compottie.LottieCompositionResult
import io.github.alexzhirkevich.compottie.rememberLottiePainter
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

/**
 * This renders a single pager page from shared screen state. It holds no state of its own apart
 * from what each page remembers.
 */
class ImagePreviewContent(
    private val itemsState: State<List<WallpaperDomain>>,
    private val relatedSeriesState: State<Map<String, List<WallpaperDomain>>>,
    private val lockStates: State<Map<Pair<WallpaperType, String>, LockState>?>,
    private val component: WallpaperPreviewComponent,
    private val flagState: MutableState<Boolean>,
    private val loadingState: State<Boolean>,
    private val payWallState: MutableState<Pair<String, WallpaperType>?>,
    private val onNeedPurchase: () -> Unit,
    private val acknowledgementState: MutableState<DownloadAlertState>,
    private val onRelatedSeriesClick: (String?) -> Unit,
    private val messageHost: MessageHost,
    private val pageState: MutableIntState,
    private val progressState: LottieAnimationState,
    private val showHint: Boolean,
    private val isDownloading: State<Boolean>,
    private val downloadState: State<DownloadState>,
    private val wallpaperItems: State<List<WallpaperDomain>>,
    private val alertShown: MutableState<Boolean>,
    private val compositionResult: LottieCompositionResult,
    private val showControls: State<Boolean>
) {
    /**
     * This is the entry point called by the pager for each page index.
     */
    @Composable
    fun PagerScope.invoke(
        pageIndex: Int
    ) {
        PreviewPage(pageIndex)
    }

    @Composable
    private fun PagerScope.PreviewPage(
        pageIndex: Int
    ) {
        // pageIndex must be a valid index into itemsState; an index past the end of the list
        // throws IndexOutOfBoundsException.
        val item = itemsState.value[pageIndex]
        // Items without a relation skip the lookup. A relation with no entry in the map also gives
        // null.
        val related =
            if (item.relation != null) {
                relatedSeriesState.value[item.relation]
            } else null

        // A null series becomes an empty persistent list, so WallpaperPreviewContent always gets a
        // list.
        val relatedItems = related?.toImmutableList() ?: persistentListOf()

        // Series and desktop wallpapers are gated by their lock state, anything else is always unlocked
        val entitlement: LockState = if (item.type in setOf(
                WallpaperType.Series,
                WallpaperType.Desktop
            )
        )
            // A null map, an empty map or a missing (type, id) key all fall back to Locked, so a
            // Series or Desktop item is never shown as unlocked before its lock state arrives.
            lockStates.value?.let { states ->
                states.takeIf { it.isNotEmpty() }
                    ?.get(item.type to item.id)
            } ?: LockState.Locked
        else LockState.Unlocked

        // One HazeState per page is kept across recompositions. It is shared by the content below
        // and the category badge's hazeEffect, so the badge can blur that content.
        val hazeState = remember { HazeState() }

        // An aspect ratio of 0.5 means width to height is 1:2, so a 360dp-wide page is 720dp tall.
        // The overlays below use the same ratio so they cover the whole page.
        Box(
            modifier = Modifier.aspectRatio(0.5f)
        ) {
            // The layout is picked by component.type, not item.type, so every page of one pager
            // uses the same layout whatever type its item has.
            when (component.type) {
                WallpaperType.CommunityGeneratedImages,
                WallpaperType.UserGeneratedImage,
                WallpaperType.CommunityGeneratedRemix,
                WallpaperType.UserGeneratedRemix -> ReelView(
                    hazeState = hazeState,
                    type = item.type,
                    wallpaper = item,
                    onShowPanel = { showPanel(flagState) },
                    onUnlock = {
                        onPurchaseClick(
                            item,
                            onNeedPurchase,
                            loadingState,
                            payWallState
                        )
                    },
                    alertState = acknowledgementState.value,
                    isDownloading = isDownloading.value,
                    onAlertChange = { newState ->
                        updateAlert(component, acknowledgementState, newState)
                    },
                    onDownload = { imageUrl ->
                        handleEntitlementState(
                            entitlement,
                            onRelatedSeriesClick,
                            item,
                            onNeedPurchase,
                            component,
                            messageHost,
                            loadingState,
                            acknowledgementState,
                            imageUrl
                        )
                    },
                    downloadState = downloadState.value
                )

                else ->
                    WallpaperPreviewContent(
                        hazeState = hazeState,
                        componentType = component.type,
                        type = item.type,
                        isLoggedIn = loadingState.value,
                        isUnlocked = entitlement == LockState.Unlocked,
                        wallpaper = item,
                        isDownloading = isDownloading.value,
                        alertState = acknowledgementState.value,
                        onAlertChange = { newState ->
                            updateAlertState(
                                component,
                                acknowledgementState,
                                newState
                            )
                        },
                        onDownload = { _, imageUrl ->
                            onEntitlementRefresh(
                                entitlement,
                                item,
                                onRelatedSeriesClick,
                                onNeedPurchase,
                                component,
                                messageHost,
                                loadingState,
                                acknowledgementState,
                                imageUrl
                            )
                        },
                        onFavourite = component::toggleFavourite,
                        wallpapers = wallpaperItems.value.toImmutableList(),
                        onPageChange = { page -> scrollToPage(pageState, page) },
                        downloadState = downloadState.value,
                        onShare = component::shareWallpaper,
                        series = relatedItems,
                        onNeedPurchase = onNeedPurchase,
                        onOpenSeries = { openSeries(onRelatedSeriesClick, item) }
                    )
            }

            // The animation is drawn above the page content while alertShown is true. Progress is
            // passed as a lambda, so a new frame does not need this page to recompose.
            if (alertShown.value) {
                Image(
                    painter = rememberLottiePainter(
                        composition = compositionResult.value,
                        progress = { getProgressFraction(progressState) }
                    ),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.Center),
                    alignment = Alignment.BottomCenter
                )
            }

            // The category badge appears only for generated items that have an author and a
            // category other than None.
            if (item.type.isGenerated && item.author != null) {
                if (item.category != WallpaperCategory.None) {
                    Box(
                        modifier = Modifier.fillMaxSize()
                    ) {
                        Row(
                            modifier = Modifier
                                .align(alignment = Alignment.TopCenter)
                                .clip(RoundedCornerShape(bottomEnd = 8.dp, bottomStart = 8.dp))
                                .hazeEffect(state = hazeState, style = trueBlur()),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = item.category.toString(),
                                modifier = Modifier.padding(8.dp),
                                color = Color.LightGray,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W100,
                                style = LocalTextStyle.current.copy(lineHeight = TextUnit.Unspecified)
                            )
                        }
                    }
                }
            }

            // The hint overlay takes precedence, so a LockStateError overlay stays hidden until
            // the hint is dismissed.
            if (showControls.value && showHint) {
                Box(
                    modifier = Modifier
                        .background(Color.Cyan.copy(alpha = 0.8f))
                        .aspectRatio(0.5f),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        Text(
                            text = "\uD83D\uDC46 Swipe Up or Down \uD83D\uDC47 to Explore More",
                            modifier = Modifier.padding(horizontal = 10.dp),
                            color = Color.LightGray,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // The overlay is dismissed through setShowAdFlag(false) on the component,
                        // not through showControls directly.
                        EnhancedButton(onClick = { hideControls(component) }) {
                            Icon(Icons.Default.Close, contentDescription = null)
                        }

                    }
                }
            } else if (entitlement is LockState.Error) {
                Box(
                    modifier = Modifier
                        .background(Color.Black.copy(alpha = 0.8f))
                        .aspectRatio(0.5f),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Something went wrong while refreshing your purchases!",
                            modifier = Modifier.padding(horizontal = 10.dp),
                            color = Color.LightGray,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // Retrying calls resetWallpaperUnlock. The overlay only goes away once the
                        // lock state for this item stops being a LockStateError.
                        ElevatedButton(onClick = { retry(component) }) {
                            Icon(Icons.Default.Refresh, contentDescription = null)
                        }

                    }

                }

            }
        }

    }

    // Actions
    private companion object {

        private fun updateAlertState(
            component: WallpaperPreviewComponent,
            acknowledgementState: MutableState<DownloadAlertState>,
            newState: DownloadAlertState
        ) {
            Logger.log(
                "Updating Download Alert to $newState"
            )
            acknowledgementState.value = newState

            // The local state is set first. Only NONE is also reported to the component, and other
            // states stay local.
            if (newState == DownloadAlertState.NONE) component.dismissDownloadAlert()
        }

        /**
         * This matches updateAlertState but does not log. The reel layout uses this one.
         */
        private fun updateAlert(
            component: WallpaperPreviewComponent,
            acknowledgementState: MutableState<DownloadAlertState>,
            newState: DownloadAlertState
        ) {
            acknowledgementState.value = newState

            if (newState == DownloadAlertState.NONE) component.dismissDownloadAlert()
        }

        private fun hideControls(component: WallpaperPreviewComponent) {
            component.setShowAdFlag(false)
        }

        private fun getProgressFraction(progressState: LottieAnimationState): Float {
            return progressState.value
        }

        private fun showPanel(flagState: MutableState<Boolean>) {
            flagState.value = true
        }

        private fun scrollToPage(pageState: MutableIntState, page: Int) {
            pageState.intValue = page
        }

        private fun openSeries(
            onRelatedSeriesClick: (String?) -> Unit,
            item: WallpaperDomain
        ) {
            // Only Series items pass their originalId. Every other type passes null to
            // onRelatedSeriesClick.
            onRelatedSeriesClick(item.originalId.takeIf { item.type == WallpaperType.Series })
        }

        private fun retry(component: WallpaperPreviewComponent) {
            component.resetWallpaperUnlock()
        }

        /**
         * In the reel layout the unlock button comes here directly and skips the entitlement
         * check.
         */
        private fun onPurchaseClick(
            item: WallpaperDomain,
            onNeedPurchase: () -> Unit,
            loadingState: State<Boolean>,
            payWallState: MutableState<Pair<String, WallpaperType>?>
        ) {
            // When the flag is true the item's id and type are stored in payWallState. When it is
            // false onNeedPurchase is called, and payWallState is left as it was.
            loadingState
                .value
                .run {
                    if (this) {
                        payWallState.value = item.id to item.type
                    } else {
                        onNeedPurchase()
                    }
                }
        }

        private fun onEntitlementRefresh(
            entitlementState: LockState,
            item: WallpaperDomain,
            onRelatedSeriesClick: (String?) -> Unit,
            onNeedPurchase: () -> Unit,
            component: WallpaperPreviewComponent,
            messageHost: MessageHost,
            loadingState: State<Boolean>,
            acknowledgementState: MutableState<DownloadAlertState>,
            imageUrl: String,
        ) {
            // This logs the state and then delegates, so only the non-reel layout logs entitlement
            // on download.
            Logger.info(
                "Current Entitlement State : $entitlementState"
            )
            handleEntitlementState(
                entitlementState,
                onRelatedSeriesClick,
                item,
                onNeedPurchase,
                component,
                messageHost,
                loadingState,
                acknowledgementState,
                imageUrl
            )
        }

        /**
         * Both layouts route their download taps through this function. The entitlement value is
         * captured when the page is composed, not when the tap happens.
         */
        private fun handleEntitlementState(
            entitlement: LockState,
            onRelatedSeriesClick: (String?) -> Unit,
            item: WallpaperDomain,
            onNeedPurchase: () -> Unit,
            component: WallpaperPreviewComponent,
            messageHost: MessageHost,
            loadingState: State<Boolean>,
            acknowledgementState: MutableState<DownloadAlertState>,
            imageUrl: String
        ) {
            // Besides Locked and Unlocked, the else branch catches LockStateError and every other
            // LockState. It only shows a message and never downloads.
            when (entitlement) {
                LockState.Locked -> {
                    // This is the same flag that is passed as isLoggedIn to
                    // WallpaperPreviewContent. When it is true the series is opened, and when it
                    // is false onNeedPurchase is called.
                    loadingState
                        .value
                        .run {
                            if (this) {
                                openSeries(
                                    onRelatedSeriesClick,
                                    item
                                )
                            } else {
                                onNeedPurchase()
                            }
                        }
                }

                // The last argument is true only when the alert state is exactly ACKNOWLEDGED.
                LockState.Unlocked -> component.downloadWallpaper(
                    type = item.type,
                    id = item.id,
                    url = imageUrl,
                    acknowledgementState.value == DownloadAlertState.ACKNOWLEDGED
                )

                else -> {
                    if (entitlement is LockState.Error)
                        messageHost.showMessageWithDefaults(
                            message = "Something went wrong while refreshing your purchase, Please try again later.",
                            highPriority = true
                        )
                    else {
                        messageHost.showMessageWithDefaults(
                            message = "Please wait while we refresh your purchase...",
                            highPriority = true
                        )
                    }
                }
            }
        }
    }
}
