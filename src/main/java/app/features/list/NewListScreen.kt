/*
 * Builds the browse-all list screen from WallpaperListComponent's state: a top app bar, then
 * either a spinner or a tab row with a horizontal pager of pages. The component's state is
 * collected once into a Compose State. That same State is handed to the title, actions, tab row
 * and pager page, which each read it through getWallpaperState. The list and grid scroll states
 * are remembered here and provided through a composition local. ShowWallpaperListView, reached
 * through the pager page, uses them instead of its own.
 */
package app.features.list

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import app.model.WallpaperDomain
import app.model.WallpaperType
import platform.LocalSystemInfo

/** The scroll states of the shown page, so a re-tap of its tab scrolls it to the top. */
internal class ListScrollStates(val list: LazyListState, val grid: LazyGridState)

/**
 * Static and defaulting to null; a reader outside a provider gets null and falls back to a scroll
 * state of its own.
 */
internal val LocalListScrollStates = staticCompositionLocalOf<ListScrollStates?> { null }

/**
 * The "browse all" list: a top bar (back, title, spark balance that opens the sparks sheet through
 * [openPaywall]), a tab per category and a pager of grids (a column of desktop cards for Desktop).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewListScreen(
    component: WallpaperListComponent,
    openPaywall: (String) -> Unit,
    isLoading: Boolean,
    modifier: Modifier,
    onSignInRequest: () -> Unit,
) {
    // Each new ListState from the component recomposes every reader of this State.
    val state = component.state.collectAsState()
    // The page count is read through the lambda, so it follows the tab list. For example, "All"
    // plus categories "Nature" and "Space" gives 3 pages.
    val pager = rememberPagerState { getWallpaperState(state).categoriesOrCollections.size }
    // The scope is handed to TabRow below.
    val scope = rememberCoroutineScope()
    // The holder is rebuilt on each composition, but it wraps remembered states, so scroll
    // positions survive recomposition.
    val scroll = ListScrollStates(rememberLazyListState(), rememberLazyGridState())
    Column(modifier.fillMaxSize()) {
        TopAppBar(
            title = { ListTitle(component.type, LocalSystemInfo.current, state).content() },
            navigationIcon = { BackButton(component).content() },
            actions = { with(ListTopBarActions(component.type, state, { openPaywall("sparks") }, onSignInRequest)) { content() } },
        )
        // While loading, return@Column ends the column after the spinner. The tab row and pager
        // are not composed until isLoading turns false.
        if (getWallpaperState(state).isLoading) return@Column CircularProgressIndicator()
        // The selected tab follows pager.currentPage, so swiping the pager moves the highlighted
        // tab too.
        ScrollableTabRow(selectedTabIndex = pager.currentPage, indicator = { TabIndicator(pager).content(it) }) {
            TabRow(state, pager, scope, component.type).content()
        }
        // One holder is provided to all pages, so every page shares the same list state and the
        // same grid state.
        CompositionLocalProvider(LocalListScrollStates provides scroll) {
            HorizontalPager(pager) { page ->
                with(PagerPage(null, PaddingValues(), component.type, component::onBackPressed, component, {}, state)) { page(page) }
            }
        }
    }
}

/** One page: a grid of wallpaper cards, or for Desktop a column of desktop cards with their lock. */
@Composable
internal fun ShowWallpaperListView(
    items: List<WallpaperDomain>,
    layoutInsets: PaddingValues,
    query: String?,
    type: WallpaperType,
    onBack: () -> Unit,
    onSeriesPurchase: (String) -> Unit,
    onQueryChanged: (String?) -> Unit,
    isSearchable: Boolean,
    modifier: Modifier,
    onSelect: (String?, String, WallpaperType) -> Unit,
    component: WallpaperListComponent,
) {
    // This is null when no provider encloses the call; each branch then remembers its own state.
    val scroll = LocalListScrollStates.current
    // Desktop items get a single-column list with a lock check; every other type gets a grid.
    if (type == WallpaperType.Desktop) {
        // Lock state is passed as a lambda, so each item reads the current value when it composes.
        val lockState = component.lockState.collectAsState()
        // The component's isAuthorized value is what the items receive as isUnlocked.
        val isUnlocked = component.state.collectAsState().value.isAuthorized
        LazyColumn(modifier.fillMaxSize(), scroll?.list ?: rememberLazyListState()) {
            item { ListHeaderSpacer(layoutInsets).drawSpacer(this) }
            // The key uses each item's id through it!!, so items must not be null. Lazy lists also
            // require keys to be distinct, so ids must be unique within the page.
            items(items.size, key = ItemKeyMapper({ it!!.id }, items)) { i ->
                IndexedItemContent(items, isUnlocked, { lockState.value }, onSeriesPurchase, onSelect, component.openPaywall)
                    .drawItemContent(this, i)
            }
            item { ListFooterSpacer(layoutInsets).drawFooterSpacer(this) }
        }
    } else {
        // Three fixed columns. For example, 7 items fill rows of 3, 3 and 1.
        LazyVerticalGrid(GridCells.Fixed(3), modifier.fillMaxSize(), scroll?.grid ?: rememberLazyGridState()) {
            // The span maxLineSpan (3 here) makes the spacer take a whole row, so the first card
            // starts on a new row.
            item(span = { GridItemSpan(maxLineSpan) }) { ListTopSpacer(layoutInsets).drawTopSpacer(this) }
            // With no query, "All" is passed to the grid items.
            items(items.size, key = ItemKeyMapper({ it!!.id }, items)) { i ->
                GridItemContent(items, type, onSelect, query ?: "All").drawGridItem(this, i)
            }
            // Spans the full row like the top spacer, so the bottom inset is never shared with a
            // card.
            item(span = { GridItemSpan(maxLineSpan) }) { ListBottomSpacer(layoutInsets).drawBottomSpacer(this) }
        }
    }
}
