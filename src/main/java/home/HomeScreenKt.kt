/*
 * Builds the home screen on top of a presenter: it reads the presenter's Decompose values and
 * state flows, then lays out a Scaffold with a search bar on top, a navigation bar at the bottom
 * and the active child of the presenter's stack in between. The child content is marked as the
 * haze source and both bars blur it when the system supports blur, otherwise they paint a solid
 * surface. The two dialog flags and the scroll states are held here and shared with HomeContent,
 * so content and bars act on the same dialogs and lists. Every upgrade action sends signed-in
 * users to the paywall and everyone else to the sign-in sheet.
 */
package home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.plus
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.generation.LoadState
import app.navigation.SearchAppBar
import app.navigation.VoteSeriesBottomSheet
import app.navigation.trueBlur
import ui.system.isBlurSupported
import app.subscription.OfferingsState
import app.navigation.ChildStackContent
import app.generation.LockState
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.haze
import dev.chrisbanes.haze.hazeChild
import kotlinx.collections.immutable.toImmutableList
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import platform.LocalSystemInfo
import ui.about.AppTheme

/**
 * sparkCoins is handed straight to SearchAppBar. isFullScreen decides whether the top bar pads
 * itself for the system bars. generateWallpaper is only forwarded to HomeContent.
 */
@Composable
internal fun UnusedHomeScreen(
    presenter: HomePresenter,
    sparkCoins: Int? = null,
    launchSignInSheet: () -> Unit,
    navigateToPaywallScreen: (String) -> Unit,
    payWallDataState: OfferingsState,
    modifier: Modifier = Modifier,
    isFullScreen: Boolean,
    onMenuClick: () -> Unit,
    generateWallpaper: (String, Boolean, String) -> Unit
) {
    // Scope tied to this composition and shared with the navigation items and content, so work
    // launched through it is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // uiState and stack are Decompose values read with subscribeAsState; the other presenter
    // fields are flows collected into Compose state.
    val appState by presenter.uiState.subscribeAsState()
    val categories by presenter.selectedCategory.collectAsState()
    val loadState by presenter.voteState.collectAsState()
    val hazeState = remember { HazeState() }
    val searchQuery by presenter.query.collectAsState()
    // Collected with the lifecycle-aware collector, so collection pauses while the lifecycle is
    // below STARTED.
    val voteStatus by presenter.voteStatus.collectAsStateWithLifecycle()
    val feed by presenter.stack.subscribeAsState()
    // Instance of the active child, given to both bars so they reflect the current destination.
    val homeContentState = feed.active.instance
    // The list and grid states are created here rather than in the content, so the navigation
    // items and HomeContent work on the same scroll positions.
    val listState = rememberLazyListState()
    val searchGridState = rememberLazyStaggeredGridState()
    val favouritesGridState = rememberLazyStaggeredGridState()
    rememberLazyListState()

    // Saveable, so an open dialog survives configuration changes; HomeContent can set both flags
    // through the callbacks passed below.
    var showDialog by rememberSaveable { mutableStateOf(false) }
    var showSeriesDialog by rememberSaveable { mutableStateOf(false) }
    val isFullScreenEnabled by rememberSaveable { mutableStateOf(true) }

    if (showDialog) {
        // The dialog colours below are read from the textPrimary colour provided here; body text
        // is drawn at 80% of that colour's alpha.
        CompositionLocalProvider(LocalContentColor provides AppTheme.colors.textPrimary) {
            AlertDialog(
                containerColor = Color.Black,
                textContentColor = LocalContentColor.current.copy(alpha = 0.8f),
                titleContentColor = LocalContentColor.current,
                iconContentColor = LocalContentColor.current,
                onDismissRequest = { showDialog = false },
                confirmButton = {
                    DialogConfirmButton(
                        onClick = {
                            showDialog = false
                            if (appState.signedIn) {
                                navigateToPaywallScreen("main")
                            } else {
                                launchSignInSheet()
                            }
                        }
                    )
                },
                dismissButton = {
                    DialogDismissButton(onClick = { showDialog = false })
                },
                icon = { DialogIcon() },
                title = { DialogTitle() },
                text = { DialogText() }
            )
        }
    }

    val lockState by presenter.lockState.collectAsState()
    val snackbar by presenter.snackbarState.collectAsState()

    // The sheet reports its own visibility through onVisibleChange, so closing it clears
    // showSeriesDialog.
    if (showSeriesDialog) {
        // featuredSeries goes through toImmutableList before reaching the sheet, and loadState
        // drives the sheet's button.
        VoteSeriesBottomSheet(
            series = appState.featuredSeries.toImmutableList(),
            buttonState = loadState,
            onVoteSubmitted = { presenter.voteForSeries(it) },
            onVisibleChange = { showSeriesDialog = it }
        )
    }

    // True while the list is scrolled to its first item
    val isAtTop by remember { derivedStateOf { listState.firstVisibleItemIndex == 0 } }
    val onRefresh = { presenter.refresh() }
    // Passes the given callback on to presenter.showAdThen.
    val onShowAd: (() -> Unit) -> Unit = { presenter.showAdThen(it) }

    Box(modifier = modifier) {
        Scaffold(
            containerColor = Color.Black,
            topBar = {
                val query = searchQuery
                val barModifier = Modifier
                    .then(
                        if (isBlurSupported(LocalSystemInfo.current)) {
                            // With blur, the bar is clipped to a rectangle and becomes a haze
                            // child of hazeState, blurring the content marked as the haze source;
                            // without blur it is an opaque surface.
                            Modifier.clip(RectangleShape).hazeChild(hazeState, trueBlur())
                        } else {
                            Modifier.background(AppTheme.colors.surface)
                        }
                    )
                    .then(
                        if (!isFullScreen) {
                            // Outside full screen the bar pads for the top and horizontal
                            // system-bar insets; in full screen it draws under them.
                            Modifier.windowInsetsPadding(
                                WindowInsets.systemBars.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
                            )
                        } else {
                            Modifier
                        }
                    )
                // The premium button shows while the user is locked out of the premium content.
                val isSearchEnabled = lockState == LockState.Locked
                SearchAppBar(
                    homeContentState,
                    query,
                    sparkCoins,
                    isSearchEnabled,
                    {
                        // Same routing as the dialog's confirm button, with "main" as the paywall
                        // argument.
                        if (appState.signedIn) {
                            navigateToPaywallScreen("main")
                        } else {
                            launchSignInSheet()
                        }
                    },
                    { presenter.updateQuery(TextFieldValue(it.text)) },
                    {
                        // This callback hands its own string argument to the paywall instead of
                        // "main".
                        if (appState.signedIn) {
                            navigateToPaywallScreen(it)
                        } else {
                            launchSignInSheet()
                        }
                    },
                    barModifier,
                    onMenuClick
                )
            },
            bottomBar = {
                val hapticFeedback = LocalHapticFeedback.current
                NavigationBar(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(65.dp + WindowInsets.systemBars.asPaddingValues().calculateBottomPadding())
                        .then(
                            if (isBlurSupported(LocalSystemInfo.current)) {
                                Modifier.clip(RectangleShape).hazeChild(hazeState, trueBlur())
                            } else {
                                Modifier.background(AppTheme.colors.surface)
                            }
                        ),
                    containerColor = Color.Transparent
                ) {
                    // Receives the same scope, list state and grid states as HomeContent.
                    HomeNavigationItems(
                        homeContentState,
                        hapticFeedback,
                        scope,
                        listState,
                        presenter,
                        searchGridState,
                        favouritesGridState
                    )
                }
            }
        ) { paddingValues ->
            val density = LocalDensity.current
            // Content fills the area under the bars and registers as the haze source that both
            // bars blur.
            ChildStackContent(
                presenter.stack,
                Modifier.fillMaxSize().haze(hazeState)
            ) {
                // Each child gets the full screen state plus setters for both dialog flags, so
                // content can open the upgrade dialog or the series sheet itself.
                HomeContent(
                    presenter = presenter,
                    navItem = it.instance,
                    appState = appState,
                    paddingValues = paddingValues,
                    searchGridState = searchGridState,
                    navigateToPaywallScreen = navigateToPaywallScreen,
                    launchSignInSheet = launchSignInSheet,
                    favouritesGridState = favouritesGridState,
                    categories = categories,
                    density = density,
                    listState = listState,
                    loadState = loadState,
                    payWallDataState = payWallDataState,
                    onRefresh = onRefresh,
                    onShowAd = onShowAd,
                    isFullScreenEnabled = isFullScreenEnabled,
                    snackbar = snackbar,
                    showSeriesDialog = showSeriesDialog,
                    onShowSeriesDialogChange = { showSeriesDialog = it },
                    showDialog = showDialog,
                    onShowDialogChange = { showDialog = it },
                    voteStatus = voteStatus,
                    isFullScreen = isFullScreen,
                    generateWallpaper = generateWallpaper,
                    isAtTop = isAtTop,
                    scope = scope,
                    searchQuery = searchQuery
                )
            }
        }
    }
}
