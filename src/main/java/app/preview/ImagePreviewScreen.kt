/*
 * Hosts the full-screen wallpaper preview. It collects the view model's flows, keeps the screen's
 * own dialog and pending-action state, and reacts to ad and download state changes through
 * LaunchedEffects. Until the wallpaper list is non-empty only a spinner shows. Once it is
 * non-empty, a pager state opens at the selected wallpaper, and all state and change callbacks go
 * to ImagePreviewContent through one content lambda. A download flows in three steps: a pending
 * download is recorded, a USER_EARNED_REWARD ad state starts viewModel.downloadWallpaper, and the
 * resulting downloadState then drives the paywall, sign-in, snackbars and the success animation.
 */
package app.preview

import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.context.LocalAppContext
import app.context.isPageTrackingEnabled
import logging.Logger
import app.model.DownloadAdState
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.downloadalert.DownloadAlertState
import app.subscription.OfferingsState
import app.generation.PromptStrength
import network.request.ReportRequest
import ui.about.Quadruple
import app.resources.downloadSuccessAnimation
import ui.about.AppTheme
import ui.about.LocalHostProvider
import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import io.github.alexzhirkevich.compottie.animateLottieCompositionAsState
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter

/**
 * The screen owns the pending, dialog and series state itself. ImagePreviewContent reads each
 * value and changes it only through the matching on...Change callback.
 */
@Composable
fun ImagePreviewScreen(
    remixWallpaper: (Quadruple<WallpaperDomain, String, List<String>, PromptStrength>) -> Unit,
    reportWallpaper: (String, WallpaperType, ReportRequest) -> Unit,
    launchSignInSheet: () -> Unit,
    updateSparkPurchaseSheetVisibility: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: WallpaperPreviewComponent,
    isEmbedded: Boolean,
    payWallDataState: OfferingsState,
    launchPaywallSheet: (String?) -> Unit,
) {
    // messageHost shows the snackbars raised by the download effect below.
    val messageHost = LocalHostProvider.current
    val appContext = LocalAppContext.current
    val isSignedIn by viewModel.isSignedIn.collectAsState()
    // The list starts empty until the flow emits, which keeps the spinner up.
    val wallpapers by viewModel.wallpapers.collectAsState(emptyList())
    val showSwipeHint by viewModel.showAdFlag.collectAsState()
    val likedWallpapers by viewModel.likedWallpapers.collectAsState()
    val sparkBalance by viewModel.sparkBalance.collectAsState()
    // These are saveable so a pending ad download or action survives recreation. The animation
    // flag below uses plain remember, so recreation does not replay it.
    var acknowledgeState by rememberSaveable { mutableStateOf(DownloadAlertState.NONE) }
    var pendingDownload by rememberSaveable { mutableStateOf<Pair<String, String>?>(null) }
    var pendingAction by rememberSaveable { mutableStateOf<Pair<String, WallpaperType>?>(null) }
    val isProcessing by viewModel.isProcessing.collectAsState()
    // The success animation is parsed from a JSON string and remembered, so it is not parsed again
    // on recomposition.
    val composition by rememberLottieComposition {
        LottieCompositionSpec.JsonString(downloadSuccessAnimation)
    }
    var isAnimationPlaying by remember { mutableStateOf(false) }
    // The animation plays once at 0.75 speed while isAnimationPlaying is true, and restartOnPlay
    // starts it from zero each time the flag turns true.
    val animationProgress by animateLottieCompositionAsState(
        composition,
        isAnimationPlaying,
        restartOnPlay = true,
        reverseOnRepeat = false,
        clipSpec = null,
        speed = 0.75f,
        iterations = 1,
    )
    // Stop the success animation once it has played to the end
    LaunchedEffect(animationProgress) {
        // With iterations = 1 the progress stops at 1.0. Setting the flag back to false lets the
        // next success set it true again, and restartOnPlay replays from the start.
        if (animationProgress == 1.0f) {
            isAnimationPlaying = false
        }
    }
    // Dialog and sheet visibility are saveable, so an open report dialog or details sheet reopens
    // after recreation.
    var showReportDialog by rememberSaveable { mutableStateOf(false) }
    var showDetailsSheet by rememberSaveable { mutableStateOf(false) }
    val downloadAdState by viewModel.downloadAdState.collectAsState()
    // Starts the pending download once the rewarded ad has been watched
    LaunchedEffect(downloadAdState) {
        // Every ad state change is logged, including the ones ignored below.
        Logger.i("DownloadAdState: $downloadAdState")
        if (downloadAdState == DownloadAdState.USER_EARNED_REWARD) {
            Logger.i("Download: User Earned Reward")
            // The pair is (imageUrl, wallpaperId). Clearing it after the call keeps a later reward
            // event from downloading it twice. A dismissed ad drops it without downloading.
            pendingDownload?.let { (imageUrl, wallpaperId) ->
                viewModel.downloadWallpaper(
                    WallpaperType.ForYou,
                    wallpaperId,
                    imageUrl,
                    acknowledgeState == DownloadAlertState.ACKNOWLEDGED,
                )
                pendingDownload = null
            }
        } else if (downloadAdState == DownloadAdState.AD_DISMISSED) {
            pendingDownload = null
        }
    }
    // Search results and all other types match on id. Keyed on the list, so the start
    // page is looked up again whenever the list changes.
    val initialPage by rememberSaveable(wallpapers) {
        mutableStateOf(
            wallpapers.indexOfFirst {
                it.id ==
                    viewModel.selectedWallpaperId
            }.coerceAtLeast(0)
        )
    }
    // While the list is empty only the spinner is shown and no pager exists, so the
    // wallpapers[currentPage] lookups below never run against an empty list.
    val isLoading by remember { derivedStateOf { wallpapers.isEmpty() } }
    // Everything from here to the spinner branch exists only while the list is non-empty. Emptying
    // the list disposes the pager and all these effects.
    if (!isLoading) {
        // The count lambda reads the list size each time, so the page count follows list updates
        // without recreating the state.
        val pagerState = rememberPagerState(initialPage = initialPage) { wallpapers.size }
        // Worked out from the current size on each recomposition, so a list that grows past one
        // page starts the hint.
        val hasMultiplePages = wallpapers.size > 1
        // With one page there is nothing to swipe to, so no hint runs. A change to showSwipeHint
        // restarts the effect and cancels a nudge in progress. Each cycle is a 300 ms wait, a 500
        // ms 60 px forward scroll, a 500 ms pause, a spring back of 60 px and another 500 ms
        // pause.
        if (hasMultiplePages) {
            // Nudges the pager back and forth to hint that it can be swiped
            LaunchedEffect(showSwipeHint) {
                while (showSwipeHint) {
                    // The tween's 300 ms delay is the wait before each forward nudge.
                    pagerState.animateScrollBy(60f, tween(durationMillis = 500, delayMillis = 300))
                    delay(500)
                    // The spring has no fixed length, so each cycle's total time depends on how
                    // fast it settles.
                    pagerState.animateScrollBy(-60f, spring())
                    delay(500)
                }
            }
        }
        // Collected only in the non-loading branch, so download reactions exist only while a pager
        // exists.
        val downloadState by viewModel.downloadState.collectAsState()
        LaunchedEffect(downloadState) {
            Logger.d("\u2b07\ufe0f Download State $downloadState")
            when (val state = downloadState) {
                DownloadState.RequiresPremium -> {
                    if (isSignedIn) {
                        // The series id is taken from the wallpaper on the current page when the
                        // effect runs.
                        val seriesId = wallpapers[pagerState.currentPage].categoryOrSeries
                        // Only series previews pass their seriesId to the paywall. Every other
                        // type passes null.
                        launchPaywallSheet(if (viewModel.type != WallpaperType.Series) null else seriesId)
                    } else {
                        launchSignInSheet()
                    }
                    // Resetting lets the same state fire this effect again on the next attempt,
                    // since the effect reruns only when the state value changes.
                    viewModel.resetDownloadState()
                }

                DownloadState.EntitlementUnknown -> {
                    // The snackbar is shown before the state is reset, so a second tap can show it
                    // again.
                    messageHost.showMessage(
                        message = "Please wait while we refresh your purchase...",
                        withDismissAction = true,
                    )
                    viewModel.resetDownloadState()
                }

                DownloadState.ShowUsageAlert -> {
                    // The state is left as is, so the acknowledgement prompt stays up until the
                    // content changes acknowledgeState. Any other unlisted state sets it back to
                    // NONE.
                    acknowledgeState = DownloadAlertState.SHOW
                }

                is DownloadState.Downloaded -> {
                    // Setting the flag restarts the animation from its start, and the progress
                    // effect above clears it at the end.
                    isAnimationPlaying = true
                    messageHost.showMessage(
                        message = "Wallpaper Saved to Photos",
                        withDismissAction = true,
                        duration = SnackbarDuration.Short,
                    )
                }

                is DownloadState.Failed -> {
                    // A Failed state with any other code, or with null, shows nothing here and is
                    // not reset.
                    val errorCode = state.error
                    // -1 signals that the storage permission was denied
                    if (errorCode != null && errorCode == -1) {
                        messageHost.showMessage(
                            message = "Please grant storage permission and try again",
                            withDismissAction = true,
                            duration = SnackbarDuration.Long,
                        )
                    }
                }

                else -> {
                    // Every other state, including a reset one, hides the usage alert.
                    acknowledgeState = DownloadAlertState.NONE
                }
            }
        }
        val isPremium by viewModel.isPremium.collectAsState()
        // seriesIndex survives recreation, but selectedSeriesItem is plain remembered and is
        // rebuilt by the effect below.
        var seriesIndex by rememberSaveable { mutableIntStateOf(0) }
        var selectedSeriesItem by remember { mutableStateOf<WallpaperDomain?>(null) }
        val seriesMap by viewModel.seriesMap.collectAsState()
        // Tracks the series item belonging to the wallpaper on the current page
        LaunchedEffect(pagerState.currentPage, seriesMap) {
            // Each page change or seriesMap update restarts this effect and cancels the previous
            // collector.
            val wallpaper = wallpapers[pagerState.currentPage]
            viewModel.type
            // A wallpaper whose relation has no entry in seriesMap ends with a null
            // selectedSeriesItem.
            val seriesWallpapers = seriesMap[wallpaper.relation] ?: emptyList()
            if (seriesWallpapers.isNotEmpty()) {
                // seriesIndex is one-based and 0 means none. For example, 0 gives getOrNull(-1),
                // which is null, and 2 gives the second series item. collectLatest keeps following
                // the index until the effect restarts.
                snapshotFlow { seriesIndex }.collectLatest { index ->
                    selectedSeriesItem = seriesWallpapers.getOrNull(index - 1)
                }
            } else {
                selectedSeriesItem = null
            }
        }
        // The check runs on each recomposition; if it turns false, the effect leaves composition
        // and its collector is cancelled.
        if (appContext.isPageTrackingEnabled()) {
            // Keyed on true, so it runs once for as long as this branch stays composed. Page 0 is
            // never logged, including when the user returns to it.
            LaunchedEffect(true) {
                // snapshotFlow emits only when currentPage changes, so staying on one page logs it
                // once.
                snapshotFlow { pagerState.currentPage }
                    .filter { it > 0 }
                    .collect { page -> Logger.d("Preview page $page") }
            }
        }
        // The lambda is rebuilt on each recomposition, so ImagePreviewContent always receives
        // current values.
        val content: @Composable ColumnScope.() -> Unit = {
            ImagePreviewContent(
                pagerState = pagerState,
                viewModel = viewModel,
                pendingAction = pendingAction,
                onPendingActionChange = { pendingAction = it },
                reportWallpaper = reportWallpaper,
                pendingDownload = pendingDownload,
                onPendingDownloadChange = { pendingDownload = it },
                showReportDialog = showReportDialog,
                onShowReportDialogChange = { showReportDialog = it },
                remixWallpaper = remixWallpaper,
                updateSparkPurchaseSheetVisibility = updateSparkPurchaseSheetVisibility,
                showSwipeHint = showSwipeHint,
                sparkBalance = sparkBalance,
                wallpapers = wallpapers,
                seriesMap = seriesMap,
                isPremium = isPremium,
                showDetailsSheet = showDetailsSheet,
                onShowDetailsSheetChange = { showDetailsSheet = it },
                isSignedIn = isSignedIn,
                launchSignInSheet = launchSignInSheet,
                acknowledgeState = acknowledgeState,
                onAcknowledgeStateChange = { acknowledgeState = it },
                launchPaywallSheet = launchPaywallSheet,
                messageHost = messageHost,
                seriesIndex = seriesIndex,
                onSeriesIndexChange = { seriesIndex = it },
                animationProgress = animationProgress,
                hasMultiplePages = hasMultiplePages,
                downloadState = downloadState,
                likedWallpapers = likedWallpapers,
                isAnimationPlaying = isAnimationPlaying,
                composition = composition,
                selectedSeriesItem = selectedSeriesItem,
                isProcessing = isProcessing,
                isEmbedded = isEmbedded,
                appContext = appContext,
                payWallDataState = payWallDataState,
            )
        }
        // The transparent container lets whatever is behind the screen show through, and the zero
        // top inset leaves status bar handling to the Column.
        Scaffold(
            containerColor = Color.Transparent,
            contentWindowInsets = WindowInsets(top = 0.dp),
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .then(modifier)
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(top = (if (isEmbedded) 10 else 0).dp)
                    .navigationBarsPadding()
                    .then(
                        if (!isEmbedded) {
                            // Only the top and horizontal status bar insets are padded when not
                            // embedded. When embedded, the fixed 10dp top padding is used instead.
                            Modifier.windowInsetsPadding(
                                WindowInsets.statusBars.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
                            )
                        } else {
                            Modifier
                        }
                    ),
                content = content,
            )
        }
    } else {
        // Loading fills the whole screen with the theme background and a centred 50dp spinner.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(50.dp),
                color = AppTheme.colors.textPrimary,
                strokeWidth = 4.dp,
            )
        }
    }
}

/**
 * A bold, centred title row with an optional leading icon, usable on its own outside the preview.
 */
@Composable
fun TitleItem(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            // The icon is decorative, so only the text is announced.
            Icon(icon, contentDescription = null)
            // The 8dp gap is only added when an icon is present, so a text-only title has no
            // leading space.
            Spacer(Modifier.width(8.dp))
        }
        // The colour comes from AppTheme rather than the Material theme, so the title follows the
        // app's own palette.
        Text(
            text = text,
            color = AppTheme.colors.textPrimary,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}
