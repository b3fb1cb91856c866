/*
 * Renders the search tab as a three-column staggered grid. Its first full-width rows hold the
 * remix buttons, an optional horizontally scrolling row of recommendations and a scrolling block
 * of tag chips, followed by either wallpaper tiles or, when the presenter reports no results, a
 * request prompt. All data comes from three flows on the presenter (uiState, snackbarState,
 * noResults), collected as Compose state, and user actions go back through presenter calls. The
 * query is hoisted: the caller owns it, taps report new values through updateQuery, and an effect
 * keyed on query forwards each value to presenter.setQuery.
 */
package app.search

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import androidx.compose.ui.zIndex
import app.navigation.DesktopWallpaperImage
import app.ui.ripple.SectionHeader
import app.navigation.WallpaperImage
import designsystem.AppSnackbar
import ui.about.AppTheme
import ui.about.BetterModalBottomSheet
import ui.about.EnhancedButton
import ui.about.TagCard
import ui.about.EmptyRemixScreen
import ui.about.SlideNotification
import designsystem.onScrollMilestone
import app.model.WallpaperType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import platform.LocalEmailSender
import platform.LocalLinkHandler

/**
 * The caller owns both the grid state and the query, so scroll position and query text survive as
 * long as the caller keeps them. This function only reads the query and requests changes through
 * updateQuery.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(
    presenter: SearchComponent,
    paddingValues: PaddingValues,
    lazyListState: LazyStaggeredGridState,
    query: String,
    updateQuery: (String) -> Unit,
    modifier: Modifier = Modifier,
    navigateToPaywallScreen: (String) -> Unit,
    launchSignInSheet: () -> Unit
) {
    val layoutDirection = LocalLayoutDirection.current
    val urlOpener = LocalLinkHandler.current
    val emailSender = LocalEmailSender.current
    val scope = rememberCoroutineScope()
    val recommendationsListState = rememberLazyListState()
    // Each collectAsState read recomposes this screen whenever the presenter emits a new value.
    val state by presenter.uiState.collectAsState()
    val snackbarState by presenter.snackbarState.collectAsState()
    val noResults by presenter.noResults.collectAsState()

    // The snackbar is composed on every pass, and its dismissal is reported back to the presenter
    // so the message is cleared in snackbarState.
    AppSnackbar(snackbarState.snackbarMessage, presenter::dismissSnackbar)

    // The indicator follows state.isRefreshing from the presenter rather than a local flag, so the
    // spinner stops only when the presenter clears that flag after refresh().
    val pullRefreshState = rememberPullRefreshState(
        refreshing = state.isRefreshing,
        onRefresh = {
            scope.launch { presenter.refresh() }
        }
    )

    // Every 25 items scrolled, run the milestone work off the main thread.
    LaunchedEffect(lazyListState) {
        // Watches the last visible grid item, and distinctUntilChanged drops repeats of an equal
        // item. collectLatest cancels a milestone call still running when a new item arrives. For
        // example, index 50 triggers the call, 51 does not, and an empty viewport counts as index
        // 0 and triggers it.
        snapshotFlow { lazyListState.layoutInfo.visibleItemsInfo.lastOrNull() }
            .distinctUntilChanged()
            .collectLatest { item ->
                if ((item?.index ?: 0) % 25 == 0) {
                    withContext(Dispatchers.IO) {
                        onScrollMilestone()
                    }
                }
            }
    }

    // Bring the recommendation matching the current query into view.
    LaunchedEffect(true) {
        // Keyed on true, this runs once when the screen enters composition and uses the
        // recommendations present at that moment, so a list that loads later is not scrolled.
        if (query.isNotEmpty()) {
            state.recommendations.forEach { recommendation ->
                if (recommendation.searchQuery == query) {
                    // animateScrollToItem suspends until the scroll ends, so matches are scrolled
                    // to one after another. indexOf returns the first equal element, so with
                    // duplicate entries the first one is targeted.
                    recommendationsListState.animateScrollToItem(
                        state.recommendations.indexOf(recommendation)
                    )
                }
            }
        }
    }

    // Every change of the hoisted query, including the initial value, is logged and forwarded to
    // the presenter. Callers that set both updateQuery and presenter.setQuery therefore reach
    // setQuery again here once the new value comes back as query.
    LaunchedEffect(query) {
        Logger.d("Query: $query")
        presenter.setQuery(query)
    }

    // Runs each time the flag changes. The flag is reset only after the scroll animation
    // completes, and onScrolledToTop follows the reset. If this effect is cancelled mid-animation,
    // neither call is reached.
    LaunchedEffect(state.scrollToTop) {
        if (state.scrollToTop) {
            lazyListState.animateScrollToItem(0)
            presenter.resetScrollToTop()
            presenter.onScrolledToTop()
        }
    }

    // Saveable state keeps the sheet open across configuration changes.
    var showSignInSheet by rememberSaveable { mutableStateOf(false) }

    if (showSignInSheet) {
        BetterModalBottomSheet(
            onDismissRequest = { showSignInSheet = false },
            dragHandle = { BottomSheetDefaults.DragHandle() }
        ) {
            // Signing in hands off to the caller's sign-in flow first and then closes this sheet.
            EmptyRemixScreen(isSignedIn = false,
                onSignIn = {
                    launchSignInSheet()
                    showSignInSheet = false
                }
            )
        }
    }

    // The scroll-to-top flag is cleared before the ad, and the preview opens only from the ad's
    // completion callback. The argument is the wallpaper id.
    val onWallpaperClick: (String) -> Unit = {
        presenter.resetScrollToTop()
        presenter.showAdThen {
            // The preview receives the clicked id together with the query current when this lambda
            // was created.
            presenter.openSearchPreview(it, query)
        }
    }

    Box(modifier) {
        // Converts the grid's own 16dp side padding to pixels for the widening layouts below. It
        // does not include the extra start and end insets taken from paddingValues.
        val horizontalPaddingPx = with(LocalDensity.current) { 16.dp.roundToPx() }
        // Three fixed lanes. Content padding adds 16dp to the caller's horizontal insets and
        // passes the vertical insets through unchanged.
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(3),
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            state = lazyListState,
            contentPadding = PaddingValues(
                start = 16.dp + paddingValues.calculateStartPadding(layoutDirection),
                top = paddingValues.calculateTopPadding(),
                end = 16.dp + paddingValues.calculateEndPadding(layoutDirection),
                bottom = paddingValues.calculateBottomPadding()
            ),
            verticalItemSpacing = 12.dp,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The header block spans all three lanes, so it stays above the wallpaper tiles.
            item(span = StaggeredGridItemSpan.FullLine) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    SectionHeader(
                        "Remix",
                        Modifier.fillMaxWidth(),
                        actions = {
                            IconButton(
                                onClick = {
                                    scope.launch {
                                        // Opening the link is a suspend call, so it runs in the
                                        // screen's coroutine scope.
                                        urlOpener.open("https://links.example/remix-app")
                                    }
                                }
                            ) {
                                Icon(Icons.Filled.Info, contentDescription = null)
                            }
                        }
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Community remixes are open to everyone. The weights give this button 60%
                        // of the row and the other button 40%.
                        EnhancedButton(
                            onClick = {
                                presenter.openList(null, WallpaperType.CommunityGeneratedRemix)
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(0.6f),
                            shape = MaterialTheme.shapes.small
                        ) {
                            Text("Community")
                        }
                        // The personal remix list requires sign-in. Signed-out users get the
                        // sign-in sheet instead of the list.
                        EnhancedButton(
                            onClick = {
                                if (state.isSignedIn) {
                                    presenter.openList(null, WallpaperType.UserGeneratedRemix)
                                } else {
                                    showSignInSheet = true
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(0.4f),
                            containerColor = AppTheme.colors.secondary,
                            contentColor = AppTheme.colors.onSecondary,
                            shape = MaterialTheme.shapes.small
                        ) {
                            Text("Mine")
                        }
                    }
                }
            }

            // A single-lane spacer item placed between the header and the following full-line
            // rows.
            item {
                Spacer(Modifier.fillMaxWidth())
            }

            // The recommendations row is emitted only when the list is non-empty, so an empty list
            // leaves no header behind.
            if (state.recommendations.isNotEmpty()) {
                item(span = StaggeredGridItemSpan.FullLine) {
                    // Widen past the grid's horizontal content padding so the row reaches the screen edges.
                    Column(
                        modifier = Modifier.layout { measurable, constraints ->
                            val placeable = measurable.measure(
                                constraints.offset(horizontalPaddingPx * 2, 0)
                            )
                            // The reported width exceeds the incoming constraints by twice the
                            // padding. At a density of 2, that is 2 × 32px = 64px wider than the
                            // grid lane.
                            layout(placeable.width, placeable.height) {
                                placeable.place(0, 0)
                            }
                        },
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        SectionHeader(
                            "You might like",
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp)
                        )
                        LazyRow(
                            modifier = Modifier.fillMaxWidth(),
                            state = recommendationsListState,
                            contentPadding = PaddingValues(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Items are keyed by searchQuery, and Compose requires lazy keys to be
                            // unique, so two recommendations with the same query cannot appear
                            // together. Tapping the recommendation that matches the current query
                            // clears it to an empty string, and tapping any other one selects it.
                            items(state.recommendations, key = { it.searchQuery }) { recommendation ->
                                TagCard(
                                    recommendation,
                                    query,
                                    onClick = {
                                        val picked = if (query == recommendation.searchQuery) String() else recommendation.searchQuery
                                        updateQuery(picked)
                                        presenter.setQuery(picked)
                                    }
                                )
                            }
                        }
                    }
                }
            }

            // The tag chips always get this full-line row, even when state.tags is empty.
            item(span = StaggeredGridItemSpan.FullLine) {
                // Widen past the grid's horizontal content padding so the tags reach the screen edges.
                Box(
                    modifier = Modifier.layout { measurable, constraints ->
                        val placeable = measurable.measure(
                            constraints.offset(horizontalPaddingPx * 2, 0)
                        )
                        layout(placeable.width, placeable.height) {
                            placeable.place(0, 0)
                        }
                    }
                ) {
                    // At most six chips per row, and the block scrolls sideways when rows are
                    // wider than the screen.
                    FlowRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalArrangement = Arrangement.spacedBy(0.dp),
                        maxItemsInEachRow = 6
                    ) {
                        // For example, indices 0 and 6 get a 16dp start inset, while indices 1 to
                        // 5 get none. Every chip gets a 16dp end inset.
                        state.tags.forEachIndexed { index, tag ->
                            SuggestionChip(
                                onClick = {
                                    updateQuery(tag)
                                    presenter.setQuery(tag)
                                },
                                label = {
                                    Text(tag, color = AppTheme.colors.onSurface)
                                },
                                // Only the first chip of each row of six gets the leading inset.
                                modifier = Modifier.padding(
                                    start = if (index != 0 && index % 6 != 0) 0.dp else 16.dp,
                                    end = 16.dp
                                ),
                                colors = SuggestionChipDefaults.suggestionChipColors(
                                    containerColor = AppTheme.colors.surfaceVariant,
                                    labelColor = AppTheme.colors.onSurface
                                ),
                                border = BorderStroke(0.5.dp, AppTheme.colors.secondary)
                            )
                        }
                    }
                }
            }

            // When the presenter reports no results, no wallpaper items are emitted and a single
            // full-width prompt takes their place.
            if (noResults) {
                item(span = StaggeredGridItemSpan.FullLine) {
                    // The message embeds the current query text.
                    SlideNotification(
                        "No results found for \"$query\".\nIf you wish, you can send us a request for this wallpaper.",
                        Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 12.dp)
                    ) {
                        EnhancedButton(
                            onClick = {
                                scope.launch {
                                    // The send result is checked only for failure, which is
                                    // logged. The user gets no on-screen feedback either way.
                                    emailSender.send(
                                        "Wallpaper Request",
                                        "I would like to request the wallpaper for the following search query: $query"
                                    ).exceptionOrNull()?.let {
                                        Logger.e(it) { "Failed to send email" }
                                    }
                                }
                            }
                        ) {
                            Text("Send request")
                        }
                        Spacer(Modifier.height(10.dp))
                        // Dismissing only clears the hoisted query. The presenter learns of the
                        // empty query through the query effect above.
                        TextButton(
                            onClick = { updateQuery(String()) },
                            colors = ButtonDefaults.textButtonColors(contentColor = AppTheme.colors.primary)
                        ) {
                            Text("Dismiss")
                        }
                    }
                }
            } else {
                // Keys join id and type name, so the same id under two types stays distinct.
                // contentType groups compositions by type for reuse, and Desktop wallpapers span
                // all three lanes while every other type takes one.
                items(
                    state.wallpapers,
                    key = { "${it.id}/${it.type.name}" },
                    contentType = { it.type },
                    span = {
                        if (it.type == WallpaperType.Desktop) StaggeredGridItemSpan.FullLine
                        else StaggeredGridItemSpan.SingleLane
                    }
                ) { wallpaper ->
                    if (wallpaper.type == WallpaperType.Desktop) {
                        // Desktop tiles are square and always open the preview through the ad
                        // path.
                        DesktopWallpaperImage(
                            wallpaper,
                            aspectRatio = 1f,
                            onClick = { onWallpaperClick(wallpaper.id) }
                        )
                    } else {
                        // Only ForYou and Series tiles respond to taps. Tiles of any other
                        // non-desktop type ignore them.
                        WallpaperImage(
                            wallpaper,
                            Modifier,
                            true,
                            false,
                            onClick = {
                                when (wallpaper.type) {
                                    WallpaperType.ForYou, WallpaperType.Series -> onWallpaperClick(wallpaper.id)
                                    else -> Unit
                                }
                            }
                        )
                    }
                }
            }
        }

        // Drawn after the grid with a higher zIndex so it overlays the content, and pushed down by
        // the top inset so it is not hidden under the caller's top bar area.
        PullRefreshIndicator(
            refreshing = state.isRefreshing,
            state = pullRefreshState,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .zIndex(2f)
                .padding(top = paddingValues.calculateTopPadding()),
            backgroundColor = AppTheme.colors.surface,
            contentColor = AppTheme.colors.primary
        )
    }
}
