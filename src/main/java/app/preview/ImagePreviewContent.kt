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
import app.downloadalert.ReelView
import app.generation.LockState
import app.model.TrendingStage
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
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandIn
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import app.context.AppContext
import app.generation.GenerationState
import app.generation.LoadState
import app.generation.PromptStrength
import app.model.DownloadAdState
import app.platform.canApplyWallpaper
import app.resources.icons.Res
import app.resources.icons.ic_prompt
import app.rootnavigation.LocalAppConfig
import app.subscription.OfferingsState
import feedback.rememberSnackbarHost
import io.github.alexzhirkevich.compottie.LottieComposition
import network.request.ReportRequest
import org.jetbrains.compose.resources.painterResource
import platform.LocalShareHandler
import platform.LocalSystemInfo
import platform.SystemInfo
import ui.about.AppTheme
import ui.about.AutoSizeText
import ui.about.BetterModalBottomSheet
import ui.about.ElevatedStateButton
import ui.about.CounterDigit
import ui.about.PromotionBanner
import ui.about.Quadruple
import ui.about.RemixStyleSheet
import ui.about.ReportDialog
import ui.about.autoElevatedBorder

/**
 * Bundles every state and callback a single pager page needs. One instance serves all pages: each
 * call picks its item from itemsState by index. All states are read with .value during
 * composition, so a change in any of them recomposes the pages that read it. The mutable ones
 * (showPromptInfo, reportTarget, acknowledgementState, pageState) are how a page sends user
 * actions back to the screen.
 */
class PreviewPagerPage(
    private val itemsState: State<List<WallpaperDomain>>,
    private val relatedSeriesState: State<Map<String, List<WallpaperDomain>>>,
    private val lockStates: State<Map<Pair<WallpaperType, String>, LockState>?>,
    private val component: WallpaperPreviewComponent,
    private val showPromptInfo: MutableState<Boolean>,
    private val signedInState: State<Boolean>,
    private val reportTarget: MutableState<Pair<String, WallpaperType>?>,
    private val launchSignInSheet: () -> Unit,
    private val acknowledgementState: MutableState<DownloadAlertState>,
    private val launchPaywallSheet: (String?) -> Unit,
    private val messageHost: MessageHost,
    private val pageState: MutableIntState,
    private val progressState: LottieAnimationState,
    private val showHint: Boolean,
    private val isDownloading: State<Boolean>,
    private val downloadState: State<DownloadState>,
    private val wallpaperItems: State<List<Pair<String, String>>>,
    private val alertShown: MutableState<Boolean>,
    private val compositionResult: LottieCompositionResult,
    private val showControls: State<Boolean>
) {
    /**
     * Entry point used from the HorizontalPager content lambda as with(previewPage) { invoke(page)
     * }; it only forwards the index to PreviewPage.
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
        // Indexes the list directly, so pageIndex must be below itemsState.value.size; the pager's
        // page count has to match this list or the lookup throws.
        val item = itemsState.value[pageIndex]
        val related =
            if (item.relation != null) {
                relatedSeriesState.value[item.relation]
            } else null

        val relatedItems = related?.toImmutableList() ?: persistentListOf()

        // Series and desktop wallpapers are gated by their lock state, anything else is always unlocked
        val entitlement: LockState = if (item.type in setOf(
                WallpaperType.Series,
                WallpaperType.Desktop
            )
        )
            // A null or empty map, or a missing (type, id) key, all fall back to Locked. For
            // example, with the map {(Series, "a") -> Unlocked}, item Series "a" gets Unlocked,
            // item Series "b" gets Locked, and any item while the map is still empty gets Locked.
            lockStates.value?.let { states ->
                states.takeIf { it.isNotEmpty() }
                    ?.get(item.type to item.id)
            } ?: LockState.Locked
        else LockState.Unlocked

        // Remembered per page and passed both to the reel and to the trending badge's hazeEffect,
        // so the reel and the badge use the same HazeState instance.
        val hazeState = remember { HazeState() }
        val share = LocalShareHandler.current

        Box(
            modifier = Modifier.aspectRatio(0.5f)
        ) {
            // Branches on the screen's type (component.type), not the item's type. Screens of the
            // four generated or remix types draw renderRemixReel, and every other screen draws
            // ReelView with favourites, sharing and related series.
            when (component.type) {
                // The remix reel's download click calls handleEntitlementState directly and its
                // alert updates go through updateAlert. ReelView instead goes through
                // onEntitlementRefresh and updateAlertState, which log before doing the same work.
                WallpaperType.CommunityGeneratedImages,
                WallpaperType.UserGeneratedImage,
                WallpaperType.CommunityGeneratedRemix,
                WallpaperType.UserGeneratedRemix -> renderRemixReel(
                    hazeState = hazeState,
                    type = item.type,
                    item = item,
                    showPromptDialog = { showPanel(showPromptInfo) },
                    showReportDialog = {
                        onReportClick(
                            item,
                            launchSignInSheet,
                            signedInState,
                            reportTarget
                        )
                    },
                    downloadAlert = acknowledgementState.value,
                    isDownloading = isDownloading.value,
                    updateDownloadAlert = { newState ->
                        updateAlert(component, acknowledgementState, newState)
                    },
                    onDownloadClicked = { imageUrl ->
                        handleEntitlementState(
                            entitlement,
                            launchPaywallSheet,
                            item,
                            launchSignInSheet,
                            component,
                            messageHost,
                            signedInState,
                            acknowledgementState,
                            imageUrl
                        )
                    },
                    downloadState = downloadState.value
                )

                else ->
                    ReelView(
                        hazeState = hazeState,
                        parentType = component.type,
                        type = item.type,
                        isLoggedIn = signedInState.value,
                        hasSubscription = entitlement == LockState.Unlocked,
                        item = item,
                        isDownloading = isDownloading.value,
                        downloadAlert = acknowledgementState.value,
                        updateDownloadAlert = { newState ->
                            updateAlertState(
                                component,
                                acknowledgementState,
                                newState
                            )
                        },
                        onDownloadClicked = { _, imageUrl ->
                            onEntitlementRefresh(
                                entitlement,
                                item,
                                launchPaywallSheet,
                                launchSignInSheet,
                                component,
                                messageHost,
                                signedInState,
                                acknowledgementState,
                                imageUrl
                            )
                        },
                        toggleFavourite = component::toggleFavourite,
                        favourites = wallpaperItems.value.toImmutableList(),
                        onVisibleItemIndexChange = { page -> scrollToPage(pageState, page) },
                        downloadState = downloadState.value,
                        onShare = { share.share(it.url) },
                        relatedItems = relatedItems,
                        launchPaywallSheet = { launchPaywallSheet(null) },
                        launchSignInSheet = launchSignInSheet,
                        onRelatedSeriesClicked = { id -> id?.let(component::navigateToRelatedSeriesScreen) }
                    )
            }

            // The Lottie overlay is drawn only while alertShown is true. Its progress lambda reads
            // progressState when the painter draws, so the animation follows the caller's
            // animationProgress without rebuilding the painter.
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

            // The trending badge needs all three: a generated type, a non-null author and a stage
            // other than None. The label is the stage's toString, drawn over a blurred strip at
            // the top that has only its bottom corners rounded.
            if (item.type.isGenerated && item.author != null) {
                if (item.trendingStage != TrendingStage.None) {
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
                                text = item.trendingStage.toString(),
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

            // The swipe hint overlay wins over the purchase error overlay: when both showControls
            // and showHint are true, the Error overlay below is not drawn even if entitlement is
            // an Error. Both overlays cover the page at the same 0.5 aspect ratio.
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
                        // Closing the hint calls setShowAdFlag(false). In the top-level function
                        // showControls is collected from showAdFlag, so the overlay disappears
                        // once that flag's new value arrives.
                        EnhancedButton(onClick = { hideControls(component) }) {
                            Icon(Icons.Default.Close, contentDescription = null)
                        }

                    }
                }
            } else if (entitlement is LockState.Error) {
                // Shown only for LockState.Error entitlements. Other non-Locked, non-Unlocked
                // states show no overlay here and are only reported by a message when download is
                // tapped.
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
                        // Retry asks the component to reset the wallpaper unlock; the overlay
                        // stays until lockStates delivers a state that is no longer an Error.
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

        /**
         * Writes the shared alert state first and only then, for NONE, tells the component to
         * dismiss its download alert. Other states, such as ACKNOWLEDGED, are kept only in
         * acknowledgementState, where the download calls read them.
         */
        private fun updateAlertState(
            component: WallpaperPreviewComponent,
            acknowledgementState: MutableState<DownloadAlertState>,
            newState: DownloadAlertState
        ) {
            Logger.log(
                "Updating Download Alert to $newState"
            )
            acknowledgementState.value = newState

            if (newState == DownloadAlertState.NONE) component.dismissDownloadAlert()
        }

        /**
         * Same write-then-dismiss order as updateAlertState, without the log line; this is the
         * variant the remix reel path uses.
         */
        private fun updateAlert(
            component: WallpaperPreviewComponent,
            acknowledgementState: MutableState<DownloadAlertState>,
            newState: DownloadAlertState
        ) {
            acknowledgementState.value = newState

            if (newState == DownloadAlertState.NONE) component.dismissDownloadAlert()
        }

        /**
         * Clears the component's ad flag, which hides the swipe hint overlay whose visibility
         * comes from that flag.
         */
        private fun hideControls(component: WallpaperPreviewComponent) {
            component.setShowAdFlag(false)
        }

        /**
         * Called from the Lottie painter's progress lambda, so it runs on each draw and returns
         * the caller's current progress.
         */
        private fun getProgressFraction(progressState: LottieAnimationState): Float {
            return progressState.value
        }

        /**
         * Sets the same flag that ImagePreviewContent.invoke reads to show PromptInfoDialog.
         */
        private fun showPanel(showPromptInfo: MutableState<Boolean>) {
            showPromptInfo.value = true
        }

        /**
         * ReelView reports its visible index here. In the top-level function the pageState's
         * setter forwards the value to onSeriesIndexChange.
         */
        private fun scrollToPage(pageState: MutableIntState, page: Int) {
            pageState.intValue = page
        }

        private fun openSeries(
            launchPaywallSheet: (String?) -> Unit,
            item: WallpaperDomain
        ) {
            // Only Series items pass their originalId. Every other type passes null to
            // launchPaywallSheet.
            launchPaywallSheet(item.originalId.takeIf { item.type == WallpaperType.Series })
        }

        /**
         * Resets the unlock so lock states can be fetched again after an Error; used only by the
         * Error overlay's retry button.
         */
        private fun retry(component: WallpaperPreviewComponent) {
            component.resetWallpaperUnlock()
        }

        /**
         * The report target pair is what ImagePreviewContent.invoke watches: once it is non-null,
         * the ReportDialog opens for that id and type.
         */
        private fun onReportClick(
            item: WallpaperDomain,
            launchSignInSheet: () -> Unit,
            signedInState: State<Boolean>,
            reportTarget: MutableState<Pair<String, WallpaperType>?>
        ) {
            // When the flag is true the item's id and type are stored in reportTarget. When it is
            // false launchSignInSheet is called, and reportTarget is left as it was.
            signedInState
                .value
                .run {
                    if (this) {
                        reportTarget.value = item.id to item.type
                    } else {
                        launchSignInSheet()
                    }
                }
        }

        /**
         * Logs the entitlement, then delegates unchanged to handleEntitlementState with the same
         * arguments; it is ReelView's download path.
         */
        private fun onEntitlementRefresh(
            entitlementState: LockState,
            item: WallpaperDomain,
            launchPaywallSheet: (String?) -> Unit,
            launchSignInSheet: () -> Unit,
            component: WallpaperPreviewComponent,
            messageHost: MessageHost,
            signedInState: State<Boolean>,
            acknowledgementState: MutableState<DownloadAlertState>,
            imageUrl: String,
        ) {
            Logger.info(
                "Current Entitlement State : $entitlementState"
            )
            handleEntitlementState(
                entitlementState,
                launchPaywallSheet,
                item,
                launchSignInSheet,
                component,
                messageHost,
                signedInState,
                acknowledgementState,
                imageUrl
            )
        }

        /**
         * Decides what a download tap does from the entitlement. Locked goes to sign-in or the
         * paywall, Unlocked starts the download, Error shows a failure message, and any other
         * state shows a wait message. Each message is sent with highPriority true.
         */
        private fun handleEntitlementState(
            entitlement: LockState,
            launchPaywallSheet: (String?) -> Unit,
            item: WallpaperDomain,
            launchSignInSheet: () -> Unit,
            component: WallpaperPreviewComponent,
            messageHost: MessageHost,
            signedInState: State<Boolean>,
            acknowledgementState: MutableState<DownloadAlertState>,
            imageUrl: String
        ) {
            when (entitlement) {
                LockState.Locked -> {
                    // This is the same flag that is passed as isLoggedIn to
                    // WallpaperPreviewContent. When it is true the series is opened, and when it
                    // is false launchSignInSheet is called.
                    signedInState
                        .value
                        .run {
                            if (this) {
                                openSeries(
                                    launchPaywallSheet,
                                    item
                                )
                            } else {
                                launchSignInSheet()
                            }
                        }
                }

                // Uses the imageUrl the reel passes in, not item.url. The last argument is true
                // only when the alert state is exactly ACKNOWLEDGED; NONE and any other state pass
                // false.
                LockState.Unlocked -> component.downloadWallpaper(
                    type = item.type,
                    id = item.id,
                    url = imageUrl,
                    acknowledgementState.value == DownloadAlertState.ACKNOWLEDGED
                )

                else -> {
                    // Error is checked with is, so any Error instance matches whatever it carries;
                    // every other remaining state is treated as a purchase refresh still in
                    // progress.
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

/**
 * Draws the preview pager and everything below it for the currently shown wallpaper. All inputs
 * are states or callbacks read during invoke. The previewPage instance supplies each pager page,
 * and the component receives downloads, upscales, remix navigation and the options panel toggle.
 */
class ImagePreviewContent(
    private val pagerState: PagerState,
    private val component: WallpaperPreviewComponent,
    private val reportTarget: MutableState<Pair<String, WallpaperType>?>,
    private val onReport: (String, WallpaperType, ReportRequest) -> Unit,
    private val actionSheet: MutableState<Any?>,
    private val showRemixSheet: MutableState<Boolean>,
    private val onRemix: (Quadruple<WallpaperDomain, String, List<String>, PromptStrength>) -> Unit,
    private val onShowSparkSheet: (Boolean) -> Unit,
    private val isZoomed: State<Boolean>,
    private val isFullPreview: State<Boolean>,
    private val wallpapers: State<List<WallpaperDomain>>,
    private val lockStates: State<Map<Pair<WallpaperType, String>, LockState>?>,
    private val showPromptInfo: MutableState<Boolean>,
    private val isPremium: State<Boolean>,
    private val onShowPaywall: () -> Unit,
    private val downloadAlertState: MutableState<DownloadAlertState>,
    private val onUnlock: (String?) -> Unit,
    private val messageHost: MessageHost,
    private val previewPage: PreviewPagerPage,
    private val downloadState: State<DownloadState>,
    private val selectedWallpaper: MutableState<WallpaperDomain?>,
    private val selectedStyleIndex: State<Int?>,
    private val fitDeviceState: State<Boolean>,
    private val isBusy: Boolean,
    private val systemInfo: SystemInfo,
    private val seriesLockState: State<LockState?>,
    private val offeringsState: OfferingsState,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun ColumnScope.invoke() {
        // User swiping is off while zoomed or while the full preview options are shown. The
        // top-level function passes a fixed false for isZoomed, so there only isFullPreview can
        // disable it.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .autoElevatedBorder(shape = MaterialTheme.shapes.large)
                .clip(MaterialTheme.shapes.large)
                .align(Alignment.CenterHorizontally)
                .weight(1f),
            userScrollEnabled = !isZoomed.value && !isFullPreview.value,
        ) { page ->
            with(previewPage) { invoke(page) }
        }

        // Falls back to the previous page when the current index is out of range.
        val wallpaper: WallpaperDomain = selectedWallpaper.value ?: try {
            // selectedWallpaper takes precedence over the pager when set. Example: with 3
            // wallpapers and currentPage 3, the direct lookup throws and the catch reads index 2.
            wallpapers.value[pagerState.currentPage]
        } catch (e: Exception) {
            wallpapers.value[pagerState.currentPage - 1]
        }

        // The apply sheet is the options panel: the target card and the Fit Device switch.
        val onApplyRequest: (WallpaperType) -> Unit = { component.setOptionsVisible(true) }

        // Only series and desktop wallpapers can be locked behind a purchase.
        val lockState: LockState = when (wallpaper.type) {
            // Same rule as the page's entitlement: the lock state is read only for Series and
            // Desktop, and a null or empty map or a missing key gives Locked. For example, a
            // ForYou wallpaper is always Unlocked, so its remix and apply actions never hit the
            // lock branches.
            WallpaperType.Series, WallpaperType.Desktop ->
                if (lockStates.value != null && requireNotNull(lockStates.value).isNotEmpty()) {
                    requireNotNull(lockStates.value)[wallpaper.type to wallpaper.id] ?: LockState.Locked
                } else {
                    LockState.Locked
                }
            else -> LockState.Unlocked
        }

        // The dialog is open while reportTarget is set. The submit lambda reads the target at
        // submit time. Dismissing clears it, which in the top-level function calls
        // onPendingActionChange(null).
        if (reportTarget.value != null) {
            ReportDialog(
                submitReportFor = { reportRequest: ReportRequest ->
                    val target = requireNotNull(reportTarget.value)
                    onReport(target.first, target.second, reportRequest)
                },
                onDismissRequest = { reportTarget.value = null },
            )
        }

        // The top-level function sets this state only when downloadAdState is AD_REQUIRED.
        // Dismissing writes null, which there calls cancelRewardedAd.
        if (actionSheet.value != null) {
            BetterModalBottomSheet(onDismissRequest = { actionSheet.value = null }) {
                with(BetterModalBottomSheetContent(
                    wallpaper,
                    actionSheet,
                    component,
                    messageHost,
                    isPremium,
                    onUnlock,
                    onShowPaywall,
                )) { renderSheet() }
            }
        }

        // Collected on every composition, whether or not the sheet is open, so the styles are
        // ready when the sheet opens.
        val remixStyles by component.remixStyles.collectAsState()
        if (showRemixSheet.value) {
            // onGenerate receives (style, strength, prompt) but packs the Quadruple as (wallpaper,
            // prompt, style, strength); onRemix must read its fields in that order.
            // openSparkPurchaseSheet ignores its flag and always passes true.
            RemixStyleSheet(
                sparkCoins = selectedStyleIndex.value ?: 0,
                styles = remixStyles.toImmutableList(),
                onVisibleChange = { visible: Boolean -> showRemixSheet.value = visible },
                onGenerate = { style: List<String>, promptStrength: PromptStrength, prompt: String ->
                    onRemix(Quadruple(wallpaper, prompt, style, promptStrength))
                },
                openSparkPurchaseSheet = { _: Boolean -> onShowSparkSheet(true) },
            )
        }

        // The snackbar host and coroutine scope are created on every composition, so they already
        // exist when the prompt dialog opens.
        val platformActions = rememberSnackbarHost()
        val scope = rememberCoroutineScope()
        // The dialog shows while showPromptInfo is true. The page's prompt action and the prompt
        // icon button in this row both set that flag, and in the top-level function it is bound to
        // showDetailsSheet.
        if (showPromptInfo.value) {
            CompositionLocalProvider(LocalContentColor provides AppTheme.colors.content) {
                PromptInfoDialog(showPromptInfo, wallpaper, scope, platformActions)()
            }
        }

        Column(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
            // The options panel appears while isFullPreview is true; onApplyRequest makes it
            // visible through setOptionsVisible(true).
            AnimatedVisibility(
                visible = isFullPreview.value,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                enter = fadeIn() + expandIn(expandFrom = Alignment.TopCenter),
                exit = fadeOut() + shrinkOut(shrinkTowards = Alignment.TopCenter),
            ) {
                with(VisibilityContent(component, wallpaper, fitDeviceState)) { invoke() }
            }

            val isUpscaled = wallpaper.isUpscaled
            // In full preview the items spread with SpaceAround. Otherwise SpaceBetween pushes the
            // number or the upscale button to the start and the action buttons to the end.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = if (isFullPreview.value) Arrangement.SpaceAround else Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The wall number appears only outside full preview, for Series, ForYou and
                // Desktop, and only when the whole string parses as an Int. For example, "07"
                // passes, while "7a" or an empty string shows nothing.
                if (!isFullPreview.value && (wallpaper.type == WallpaperType.Series || wallpaper.type == WallpaperType.ForYou || wallpaper.type == WallpaperType.Desktop)) {
                    val number = wallpaper.number
                    if (number.toIntOrNull() != null) {
                        Row {
                            Text("Wall. ", fontWeight = FontWeight.Bold)
                            // Each character becomes one CounterDigit with the parsed number and
                            // its position. For example, "42" gives CounterDigit('4', 42, 0) and
                            // CounterDigit('2', 42, 1), so each digit animates separately.
                            val digits = number.mapIndexed { index, char -> CounterDigit(char, number.toInt(), index) }
                            for (digit in digits) {
                                AnimatedContent(
                                    targetState = digit,
                                    transitionSpec = {
                                        // Roll the digit up when the number grows and down when it shrinks.
                                        if (targetState.number > initialState.number) {
                                            slideInVertically { height -> -height } togetherWith slideOutVertically { height -> height }
                                        } else {
                                            slideInVertically { height -> height } togetherWith slideOutVertically { height -> -height }
                                        }
                                    },
                                    label = "digit_animation",
                                    content = ImagePreviewSingletons.digitTransitionContent,
                                )
                            }
                        }
                    }
                }

                val upscaleState = component.upscaleState.collectAsState()
                // The effect restarts whenever the upscale state changes: the previous run is
                // cancelled, and FailureNotifier runs in the new effect's scope with the latest
                // state.
                LaunchedEffect(upscaleState.value) {
                    FailureNotifier(onShowSparkSheet, upscaleState)(this)
                }

                // The upscale button is shown only for the user's own generated images and
                // remixes, outside full preview. An upscaled wallpaper always shows Success.
                // Otherwise Progress maps to Loading, Failed maps to Error with its message (or an
                // empty one), and anything else maps to None.
                if (!isFullPreview.value && (wallpaper.type == WallpaperType.UserGeneratedImage || wallpaper.type == WallpaperType.UserGeneratedRemix)) {
                    ElevatedStateButton(
                        state = if (isUpscaled) LoadState.Success else when (val upscale = upscaleState.value) {
                            is GenerationState.Progress -> LoadState.Loading
                            is GenerationState.Failed -> LoadState.Error(upscale.message.orEmpty())
                            else -> LoadState.None
                        },
                        onClick = {
                            if (!isPremium.value) {
                                // The checks run in this order: not premium opens the paywall;
                                // premium and already upscaled does nothing; affordable asks for
                                // confirmation; unaffordable opens the spark purchase sheet.
                                onShowPaywall()
                            } else if (!isUpscaled) {
                                if (component.canAffordUpscale()) {
                                    messageHost.showMessage(
                                        message = "Increase the resolution of this wallpaper, using 3 Sparks?",
                                        actionLabel = "Yes",
                                        withDismissAction = true,
                                        onSnackbarResult = { actionResult: SnackbarResult ->
                                            if (actionResult == SnackbarResult.ActionPerformed) {
                                                // The upscale starts only when the snackbar's Yes
                                                // action was pressed; dismissing or a timeout does
                                                // nothing.
                                                component.upscale(wallpaper.id, wallpaper.type)
                                            }
                                        },
                                    )
                                } else {
                                    Logger.log("Sheet: \u2b07\ufe0f Show Spark Purchase Sheet")
                                    onShowSparkSheet(true)
                                }
                            }
                        },
                        modifier = Modifier.animateContentSize().clip(ButtonDefaults.shape),
                        containerColor = AppTheme.colors.buttonContainer,
                        contentColor = AppTheme.colors.onButtonContainer,
                    ) {
                        UpscaleButtonContent(isUpscaled, it)
                    }
                }

                // Remix wallpapers get a button that opens their source through openRemix with a
                // null last argument. requireNotNull throws on tap if the remix lacks its original
                // id or type.
                if (!isFullPreview.value) {
                    if (wallpaper.type == WallpaperType.UserGeneratedRemix || wallpaper.type == WallpaperType.CommunityGeneratedRemix) {
                        Spacer(Modifier.width(5.dp))
                        EnhancedButton(
                            onClick = {
                                component.openRemix(
                                    requireNotNull(wallpaper.originalWallpaperId),
                                    requireNotNull(wallpaper.originalWallpaperType),
                                    null,
                                )
                            },
                            containerColor = AppTheme.colors.buttonContainer,
                            contentColor = AppTheme.colors.onButtonContainer,
                        ) {
                            RemixSourceButtonContent(wallpaper)
                        }
                    } else if (wallpaper.type == WallpaperType.CommunityGeneratedImages) {
                        // The prompt icon needs both a prompt and a model; with either one null,
                        // community images show no prompt button.
                        if (wallpaper.prompt != null && wallpaper.modelUsed != null) {
                            IconButton(onClick = { showPromptInfo.value = true }) {
                                Icon(painterResource(Res.drawable.ic_prompt), "View Prompt", tint = AppTheme.colors.icon)
                            }
                        }
                    }
                }

                // For the four generated types the trailing row fills the width and aligns End, so
                // its buttons sit at the right. Other types get compact 6dp spacing, and full
                // preview centres the Fit Device toggle.
                val isUserImage = wallpaper.type == WallpaperType.UserGeneratedImage ||
                    wallpaper.type == WallpaperType.CommunityGeneratedImages ||
                    wallpaper.type == WallpaperType.UserGeneratedRemix ||
                    wallpaper.type == WallpaperType.CommunityGeneratedRemix
                Row(
                    modifier = Modifier.then(if (!isUserImage) Modifier else Modifier.fillMaxWidth()),
                    horizontalArrangement = if (isFullPreview.value) {
                        Arrangement.Center
                    } else if (!isUserImage) {
                        Arrangement.spacedBy(6.dp)
                    } else {
                        Arrangement.End
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (isFullPreview.value) {
                        AutoSizeText("Fit Device")
                        // The toggle is wrapped in a local dark Material scheme built from
                        // AppTheme colors; the scheme applies only to ToggleContent.
                        MaterialTheme(
                            colorScheme = darkColorScheme(
                                primary = AppTheme.colors.accent,
                                onPrimary = AppTheme.colors.onAccent,
                                surfaceVariant = AppTheme.colors.textSecondary,
                                outline = AppTheme.colors.border,
                            ),
                        ) {
                            ToggleContent(component, fitDeviceState)()
                        }
                    }

                    // Series shows remix only when unlocked, ForYou always shows it, and every
                    // other type never does. The button is enabled only when the wallpaper is
                    // unlocked and isBusy is false; for example, ForYou is always Unlocked, so it
                    // is disabled only while busy.
                    val showRemixButton = if (wallpaper.type == WallpaperType.Series) {
                        lockState == LockState.Unlocked
                    } else {
                        wallpaper.type == WallpaperType.ForYou
                    }
                    if (!isFullPreview.value && showRemixButton) {
                        EnhancedButton(
                            onClick = {
                                if (!isPremium.value) {
                                    onShowPaywall()
                                } else {
                                    showRemixSheet.value = true
                                }
                            },
                            modifier = Modifier.animateContentSize().clip(ButtonDefaults.shape),
                            enabled = lockState == LockState.Unlocked && !isBusy,
                            containerColor = AppTheme.colors.buttonContainer,
                            contentColor = AppTheme.colors.onButtonContainer,
                        ) {
                            ImagePreviewSingletons.remixButtonContent(this)
                        }
                    }

                    // Collected before the platform check, so the apply state is read on every
                    // composition, whichever button is drawn.
                    val applyState = component.applyState.collectAsState()
                    // Platforms that can set a wallpaper get the Apply button, which opens the
                    // options panel. All others get the Download button, driven by downloadState.
                    if (canApplyWallpaper(systemInfo)) {
                        val containerColor = if (isFullPreview.value) {
                            MaterialTheme.colorScheme.outline
                        } else {
                            AppTheme.colors.buttonContainer
                        }
                        ElevatedStateButton(
                            state = applyState.value.toUiState(),
                            onClick = {
                                if (lockState == LockState.Unlocked) {
                                    onApplyRequest(wallpaper.type)
                                } else if (lockState != LockState.Locked) {
                                    if (lockState is LockState.Error) {
                                        messageHost.showMessage(
                                            message = "Something went wrong while refreshing your purchase, Please try again later.",
                                            withDismissAction = true,
                                        )
                                    } else {
                                        messageHost.showMessage(
                                            message = "Please wait while we refresh your purchase...",
                                            withDismissAction = true,
                                        )
                                    }
                                } else if (!isPremium.value) {
                                    onShowPaywall()
                                } else {
                                    onUnlock(if (wallpaper.type != WallpaperType.Series) null else wallpaper.categoryOrSeries)
                                }
                            },
                            modifier = Modifier.animateContentSize(),
                            containerColor = containerColor,
                            contentColor = AppTheme.colors.accent,
                        ) {
                            ApplyButtonContent(component, lockState, isFullPreview).content(it)
                        }
                    } else {
                        // Mirrors the Apply button, except that Unlocked downloads wallpaper.url
                        // directly. The last argument is true only when the alert was
                        // ACKNOWLEDGED.
                        ElevatedStateButton(
                            state = downloadState.value.toUiState(),
                            onClick = {
                                if (lockState == LockState.Unlocked) {
                                    component.downloadWallpaper(
                                        wallpaper.type,
                                        wallpaper.id,
                                        wallpaper.url,
                                        downloadAlertState.value == DownloadAlertState.ACKNOWLEDGED,
                                    )
                                } else if (lockState != LockState.Locked) {
                                    if (lockState is LockState.Error) {
                                        messageHost.showMessage(
                                            message = "Something went wrong while refreshing your purchase, Please try again later.",
                                            withDismissAction = true,
                                        )
                                    } else {
                                        messageHost.showMessage(
                                            message = "Please wait while we refresh your purchase...",
                                            withDismissAction = true,
                                        )
                                    }
                                } else if (lockState != LockState.Unlocked) {
                                    // Reached for Locked: premium users unlock, passing
                                    // categoryOrSeries only for Series wallpapers, and everyone
                                    // else sees the paywall.
                                    if (isPremium.value) {
                                        onUnlock(if (wallpaper.type != WallpaperType.Series) null else wallpaper.categoryOrSeries)
                                    } else {
                                        onShowPaywall()
                                    }
                                } else {
                                    component.downloadWallpaper(
                                        wallpaper.type,
                                        wallpaper.id,
                                        wallpaper.url,
                                        downloadAlertState.value == DownloadAlertState.ACKNOWLEDGED,
                                    )
                                }
                            },
                            modifier = Modifier.animateContentSize(),
                            containerColor = AppTheme.colors.buttonContainer,
                            contentColor = AppTheme.colors.accent,
                        ) {
                            Row { with(DownloadStateContent(lockState)) { drawContent(it) } }
                        }
                    }
                }
            }

            val appConfig = LocalAppConfig.current
            // The promotion banner needs all three: an offer string in the app config, the current
            // page's series lock state equal to Locked, and a Series screen. A null or non-Locked
            // seriesLockState hides it.
            if (appConfig.offerString != null && seriesLockState.value == LockState.Locked && component.type == WallpaperType.Series) {
                PromotionBanner(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
                    onClick = {
                        if (isPremium.value) {
                            onUnlock(if (wallpaper.type != WallpaperType.Series) null else wallpaper.categoryOrSeries)
                        } else {
                            onShowPaywall()
                        }
                    },
                ) {
                    with(SlideNotificationContent(offeringsState, appConfig, systemInfo)) { drawContent() }
                }
            }
        }
    }
}


/**
 * The screen body as the preview screen calls it: the screen's values and callbacks become the states the pager
 * page and the body read.
 */
@Composable
fun ColumnScope.ImagePreviewContent(
    pagerState: PagerState,
    viewModel: WallpaperPreviewComponent,
    pendingAction: Pair<String, WallpaperType>?,
    onPendingActionChange: (Pair<String, WallpaperType>?) -> Unit,
    reportWallpaper: (String, WallpaperType, ReportRequest) -> Unit,
    pendingDownload: Pair<String, String>?,
    onPendingDownloadChange: (Pair<String, String>?) -> Unit,
    showReportDialog: Boolean,
    onShowReportDialogChange: (Boolean) -> Unit,
    remixWallpaper: (Quadruple<WallpaperDomain, String, List<String>, PromptStrength>) -> Unit,
    updateSparkPurchaseSheetVisibility: (Boolean) -> Unit,
    showSwipeHint: Boolean,
    sparkBalance: Int,
    wallpapers: List<WallpaperDomain>,
    seriesMap: Map<String, List<WallpaperDomain>>,
    isPremium: Boolean,
    showDetailsSheet: Boolean,
    onShowDetailsSheetChange: (Boolean) -> Unit,
    isSignedIn: Boolean,
    launchSignInSheet: () -> Unit,
    acknowledgeState: DownloadAlertState,
    onAcknowledgeStateChange: (DownloadAlertState) -> Unit,
    launchPaywallSheet: (String?) -> Unit,
    messageHost: MessageHost,
    seriesIndex: Int,
    onSeriesIndexChange: (Int) -> Unit,
    animationProgress: Float,
    hasMultiplePages: Boolean,
    downloadState: DownloadState,
    likedWallpapers: List<Pair<String, String>>,
    isAnimationPlaying: Boolean,
    composition: LottieComposition?,
    selectedSeriesItem: WallpaperDomain?,
    isProcessing: Boolean,
    isEmbedded: Boolean,
    appContext: AppContext,
    payWallDataState: OfferingsState,
) {
    // Reporting asks for a signed-in user first; the pending (id, type) is what the report dialog reports.
    val reportTarget = stateOf(pendingAction, onPendingActionChange)
    // Collected as a delegated value, so this function recomposes whenever the component's ad
    // state changes.
    val downloadAdState by viewModel.downloadAdState.collectAsState()
    // The ad offer sheet is up while the component waits for the rewarded ad; closing it drops the pending download.
    val actionSheet = stateOf<Any?>(downloadAdState.takeIf { it == DownloadAdState.AD_REQUIRED }) { viewModel.cancelRewardedAd() }
    // Writes from the prompt icon or the page go straight to onShowDetailsSheetChange, and reads
    // return showDetailsSheet as the caller passed it.
    val showPromptInfo = stateOf(showDetailsSheet, onShowDetailsSheetChange)
    val acknowledgement = stateOf(acknowledgeState, onAcknowledgeStateChange)
    val lockStates = viewModel.lockStates.collectAsState()
    val isFullPreview = viewModel.optionsVisible.collectAsState()
    // Adapts the caller's seriesIndex and callback to a MutableIntState. Reads return the captured
    // seriesIndex and writes go only to onSeriesIndexChange, so the value read changes only after
    // the caller recomposes with a new index.
    val pageIndex = object : MutableIntState {
        override var intValue: Int
            get() = seriesIndex
            set(value) = onSeriesIndexChange(value)
        override fun component1() = intValue
        override fun component2() = onSeriesIndexChange
    }
    // Both adapters read the captured parameters, so the Lottie painter sees the progress and
    // composition from this composition's arguments.
    val progress = object : LottieAnimationState { override val value get() = animationProgress }
    val compositionResult = object : LottieCompositionResult { override val value get() = composition }
    // Arguments are positional and must follow PreviewPagerPage's constructor order. Plain values
    // go through rememberUpdatedState so the page always reads the latest ones. alertShown is
    // stateOf(isAnimationPlaying) with an empty callback, so writes to it are kept only in that
    // object.
    val previewPage = PreviewPagerPage(
        rememberUpdatedState(wallpapers), rememberUpdatedState(seriesMap), lockStates, viewModel, showPromptInfo,
        rememberUpdatedState(isSignedIn), reportTarget, launchSignInSheet, acknowledgement, launchPaywallSheet, messageHost,
        pageIndex, progress, showSwipeHint, rememberUpdatedState(isProcessing), rememberUpdatedState(downloadState),
        rememberUpdatedState(likedWallpapers), stateOf(isAnimationPlaying) {}, compositionResult,
        viewModel.showAdFlag.collectAsState(),
    )
    // Every third page frees memory.
    LaunchedEffect(pagerState) { EveryThirdFlow(snapshotFlow { pagerState.currentPage }).collect(CleanupAction) }
    // Re-created when the pager or the list changes. The derived value follows currentPage and
    // lockStates. When currentPage is past the list, getOrNull gives a null id, and the lookup
    // uses the key (Series, null).
    val seriesLockState = remember(pagerState, wallpapers) {
        derivedStateOf { lockStates.value[WallpaperType.Series to wallpapers.getOrNull(pagerState.currentPage)?.id] }
    }
    // A new content object is built on every composition, so it always carries this call's values.
    // showRemixSheet is rememberSaveable, so the sheet's open flag survives recreation.
    // onShowPaywall calls launchPaywallSheet(null), while onUnlock passes its key through
    // unchanged.
    with(
        ImagePreviewContent(
            pagerState, viewModel, reportTarget, reportWallpaper, actionSheet, rememberSaveable { mutableStateOf(false) },
            remixWallpaper, updateSparkPurchaseSheetVisibility, rememberUpdatedState(false), isFullPreview,
            rememberUpdatedState(wallpapers), lockStates, showPromptInfo, rememberUpdatedState(isPremium),
            { launchPaywallSheet(null) }, acknowledgement, launchPaywallSheet, messageHost, previewPage,
            rememberUpdatedState(downloadState), stateOf(selectedSeriesItem) {}, rememberUpdatedState(null),
            viewModel.fitToScreen.collectAsState(false), isProcessing, LocalSystemInfo.current, seriesLockState, payWallDataState,
        )
    ) { invoke() }
}

/** A state over a value the caller holds: reading gives [current] or the value last written, writing also hands it to [onChange]. */
private fun <T> stateOf(current: T, onChange: (T) -> Unit): MutableState<T> = object : MutableState<T> {
    // Starts from the caller's value. Because stateOf is called again on each composition, a write
    // lasts only until the caller recomposes and passes a new current value.
    private var latest = current
    // Setting the value stores it before calling onChange, so a read inside the callback already
    // sees the new value. latest is a plain field, not snapshot state, so the write alone triggers
    // no recomposition.
    override var value: T
        get() = latest
        set(newValue) { latest = newValue; onChange(newValue) }
    // Destructuring returns the value given at creation and the callback, not the last value
    // written.
    override fun component1() = current
    override fun component2() = onChange
}
