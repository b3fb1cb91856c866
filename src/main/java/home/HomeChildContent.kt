/*
 * Chooses what to draw for the active Home navigation child and, for the feed child, builds a
 * scrollable feed with pull-to-refresh and a scroll-to-top button. The caller passes in state
 * holders and callbacks, and the function reads their `.value` during composition, so changes to
 * them cause recomposition. The feed branch keeps its own row and pager scroll states, hands them
 * to the row composables and to `component.refresh`, and moves them back to the start once after
 * loading ends. The search and favourites branches pass the child instance's component and the
 * grid states held by the caller to their screens; search query edits go to `HomeComponent`,
 * wrapped in a `TextFieldValue`.
 */
package home

import Be.SearchComponent
import Be.SearchScreen
import platform.SystemInfo
import Fe.UserSettings
import Fe.isDesktop
import Ge.AppTheme
import Ge.MessageSnackbar
import Zd.AppState
import Zd.LoadStatus
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.arkivanov.decompose.Child
import app.generation.AccountState
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import app.favourites2.FavouriteScreen
import we.ThemeColors

/**
 * Renders the content of the currently active Home navigation child.
 *
 * [NavItem.AGame] -> home feed with pull-to-refresh and a scroll-to-top button
 * [NavItem.Search] -> [SearchScreen]
 * [NavItem.Favourites] -> [FavouriteScreen]
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun HomeChildContent(
    child: Child.Created<*, NavItem>,
    component: HomeComponent,
    uiState: State<HomeUiState>,
    contentPadding: PaddingValues,
    searchGridState: LazyGridState,
    onItemClick: (String) -> Unit,
    onMoreClick: () -> Unit,
    favouritesGridState: LazyGridState,
    appUiState: State<AppUiState>,
    layoutDirection: LayoutDirection,
    listState: LazyListState,
    appState: AppState,
    accountState: State<AccountState>,
    themeColors: ThemeColors,
    systemInfo: SystemInfo,
    onShowAll: () -> Unit,
    onCategoryClick: (String) -> Unit,
    expanded: MutableState<Boolean>,
    userSettings: UserSettings,
    loadStatus: State<LoadStatus>,
    showDialog: MutableState<Boolean>,
    showDetails: MutableState<Boolean>,
    bannerState: State<BannerUiState>,
    showBanner: Boolean,
    bannerContent: @Composable (Modifier) -> Unit,
    showScrollToTop: State<Boolean>,
    scope: CoroutineScope,
    searchUiState: State<SearchUiState>,
) {
    // Binding `instance` lets the `is` branches below use the smart-cast `instance.component` of
    // the search and favourites children.
    when (val instance = child.instance) {
        NavItem.AGame -> {
            // The snackbar appears only on the feed branch; dismissing it calls
            // `component.dismissMessage`.
            MessageSnackbar(appUiState.value.message, component::dismissMessage)

            val density = LocalDensity.current
            val spacing = 16.dp
            // Rounds 16.dp to whole pixels for the pager and row composables that take a pixel
            // spacing; at density 2.0 this gives 32.
            val spacingPx = with(density) { spacing.roundToPx() }
            // These states are kept with `remember`, not `rememberSaveable`, so row scroll
            // positions are lost whenever this branch leaves composition.
            val popularListState = rememberLazyListState()
            val latestListState = rememberLazyListState()
            val upcomingListState = rememberLazyListState()
            val newListState = rememberLazyListState()
            // The page-count lambda reads the current `featured` size each time it is asked, so
            // the pager follows changes to the list without being recreated.
            val featuredPagerState = rememberPagerState { uiState.value.featured.size }
            val highlightsPagerState = rememberPagerState { uiState.value.highlights.size }

            // The indicator counts as refreshing while any platform is still in
            // `loadingPlatforms`. The six lambdas are passed by position to `component.refresh`:
            // the first does nothing, and the highlights pager is not among those reset.
            val pullRefreshState = rememberPullRefreshState(
                refreshing = uiState.value.loadingPlatforms.isNotEmpty(),
                onRefresh = {
                    component.refresh(
                        { },
                        { popularListState.scrollToItem(0) },
                        { latestListState.scrollToItem(0) },
                        { upcomingListState.scrollToItem(0) },
                        { featuredPagerState.scrollToPage(0) },
                        { newListState.scrollToItem(0) },
                    )
                },
            )

            // `rememberSaveable` keeps the flag across recreation, so the one-time reset below is
            // not repeated after a configuration change.
            var hasScrolledToStart by rememberSaveable { mutableStateOf(false) }
            // Once loading has finished, bring every row and pager back to its start a single time
            val shouldScrollToStart = uiState.value.loadingPlatforms.isEmpty() && !hasScrolledToStart
            // Keyed on the boolean, the effect restarts whenever it changes. When loading empties
            // it becomes true and five states scroll to index 0. Setting the flag then makes it
            // false, and that restart does nothing. If nothing is loading at first composition,
            // the reset runs immediately. `newListState` is only reset through refresh.
            LaunchedEffect(shouldScrollToStart) {
                if (shouldScrollToStart) {
                    latestListState.scrollToItem(0)
                    popularListState.scrollToItem(0)
                    highlightsPagerState.scrollToPage(0)
                    featuredPagerState.scrollToPage(0)
                    upcomingListState.scrollToItem(0)
                    hasScrolledToStart = true
                }
            }

            Box(Modifier) {
                // Each horizontal side adds 16.dp to the caller's inset, and `layoutDirection`
                // decides which physical side counts as start. For example, with start and end
                // insets of 0 the list gets 16.dp on both sides, plus 8.dp extra above the top
                // inset.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().pullRefresh(pullRefreshState),
                    state = listState,
                    contentPadding = PaddingValues(
                        start = spacing + contentPadding.calculateStartPadding(layoutDirection),
                        top = contentPadding.calculateTopPadding() + 8.dp,
                        end = spacing + contentPadding.calculateEndPadding(layoutDirection),
                        bottom = contentPadding.calculateBottomPadding(),
                    ),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                ) {
                    // Both checks must pass: a user object alone does not show the account section
                    // unless the account state is `SignedIn`.
                    if (appState.user != null && accountState.value == AccountState.SignedIn) {
                        item {
                            AccountSection(uiState.value, onItemClick, onMoreClick, themeColors, appState, systemInfo)
                        }
                    }
                    item {
                        HighlightsPager(
                            highlightsPagerState, spacingPx, onShowAll, onCategoryClick,
                            component, uiState.value, onItemClick, onMoreClick,
                        )
                    }
                    item {
                        PopularRow(popularListState, onShowAll, onCategoryClick, component, uiState.value)
                    }
                    item {
                        LatestRow(
                            latestListState, onShowAll, onCategoryClick, component, uiState.value,
                            expanded, spacingPx, onItemClick, onMoreClick, accountState.value,
                        )
                    }
                    item {
                        SettingsSection(userSettings)
                    }
                    // The load status section is left out for `UNKNOWN` and `CASTED` and shown for
                    // every other status.
                    if (loadStatus.value != LoadStatus.UNKNOWN && loadStatus.value != LoadStatus.CASTED) {
                        item {
                            LoadStatusSection(loadStatus.value, showDialog, showDetails)
                        }
                    }
                    // The list is copied to an immutable list each time the lazy content lambda
                    // runs.
                    val featured = uiState.value.featured.toImmutableList()
                    // The featured pager sees loading as true only while the `Desktop` platform is
                    // still loading, whatever other platforms are doing.
                    val isDesktopLoading = uiState.value.loadingPlatforms.contains(Platform.Desktop)
                    item {
                        FeaturedPager(
                            featured, isDesktopLoading, systemInfo, spacingPx, featuredPagerState,
                            component, uiState.value, onShowAll, onCategoryClick,
                        )
                    }
                    // The banner, new and upcoming sections are added only on desktop, so
                    // elsewhere `newListState` and `upcomingListState` are not attached to any
                    // row.
                    if (systemInfo.isDesktop()) {
                        item {
                            BannerSection(uiState.value, bannerState.value, component, showBanner, bannerContent, onMoreClick)
                        }
                        item {
                            NewRow(newListState, onShowAll, onCategoryClick, component, uiState.value)
                        }
                        item {
                            UpcomingRow(upcomingListState, onShowAll, onCategoryClick, component, uiState.value)
                        }
                    }
                }

                // Uses the same `refreshing` expression as `pullRefreshState`, so the gesture and
                // the indicator agree. `zIndex(2f)` draws it above the list, and the top padding
                // keeps it below the caller's top inset.
                PullRefreshIndicator(
                    refreshing = uiState.value.loadingPlatforms.isNotEmpty(),
                    state = pullRefreshState,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .zIndex(2f)
                        .padding(top = contentPadding.calculateTopPadding()),
                    backgroundColor = AppTheme.colors.surface,
                    contentColor = AppTheme.colors.primary,
                )

                // The two chained paddings add up at the bottom. With a 24.dp navigation bar
                // inset, the button sits 40 + 65 + 24 = 129.dp above the bottom edge and 40.dp
                // from the end edge.
                val buttonMargin = 40.dp
                AnimatedVisibility(
                    visible = showScrollToTop.value,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = buttonMargin, bottom = buttonMargin)
                        .padding(
                            bottom = 65.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                        ),
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    // The button works on the outer feed `listState`, not on the row states, and
                    // uses the caller's scope to run its scroll.
                    ScrollToTopButton(scope, listState)
                }
            }
        }
        is NavItem.Search -> SearchScreen(
            instance.component,
            contentPadding,
            searchGridState,
            searchUiState.value.query,
            { component.onSearchQueryChange(TextFieldValue(it)) },
            onItemClick = onItemClick,
            onMoreClick = onMoreClick,
        )
        is NavItem.Favourites -> FavouriteScreen(
            favouritesGridState,
            instance.component,
            contentPadding,
        )
    }
}
