/*
 * Picks the home screen body by the active navigation item. Search and Favourites delegate to
 * their own screens with the item's presenter, while Home builds a pull-to-refresh LazyColumn of
 * feed sections with a scroll-to-top button. A section is added as one lazy item only when its
 * list is non-empty and the category filter allows it. Sections receive the UI state through a
 * State wrapper, so they read fresh data when they recompose. onShowAd is handed to the sections
 * to wrap their navigation, and two private helpers add titled rows and adapt dialog flags.
 */
package home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.favourites2.FavouriteScreen
import app.generation.LoadState
import app.model.VoteStatus
import app.model.SnackbarMessageState
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.navigation.WallpaperImage
import app.search.SearchScreen
import app.subscription.OfferingsState
import app.ui.ripple.SectionHeader
import coil3.compose.AsyncImage
import designsystem.AppSnackbar
import kotlinx.coroutines.CoroutineScope
import platform.LocalSystemInfo

/**
 * The body of the home screen under its bars, by the active tab: the feed (slides, for-you, premium series with the
 * collections and the vote button, desktop, live and community generations), the search screen or the favourites.
 * Only the parameters the screen passes; the ones no tab needs are left unread.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun HomeContent(
    presenter: HomePresenter,
    navItem: NavItem,
    appState: HomeUiState,
    paddingValues: PaddingValues,
    searchGridState: LazyStaggeredGridState,
    navigateToPaywallScreen: (String) -> Unit,
    launchSignInSheet: () -> Unit,
    favouritesGridState: LazyStaggeredGridState,
    categories: AppCategory?,
    density: Density,
    listState: LazyListState,
    loadState: LoadState,
    payWallDataState: OfferingsState,
    onRefresh: () -> Unit,
    onShowAd: (() -> Unit) -> Unit,
    isFullScreenEnabled: Boolean,
    snackbar: SnackbarMessageState,
    showSeriesDialog: Boolean,
    onShowSeriesDialogChange: (Boolean) -> Unit,
    showDialog: Boolean,
    onShowDialogChange: (Boolean) -> Unit,
    voteStatus: VoteStatus,
    isFullScreen: Boolean,
    generateWallpaper: (String, Boolean, String) -> Unit,
    isAtTop: Boolean,
    scope: CoroutineScope,
    searchQuery: TextFieldValue,
) {
    // Search and Favourites are matched by type so their presenter can be reached. Home is
    // compared as a single value.
    when (navItem) {
        is NavItem.Search -> SearchScreen(navItem.presenter, paddingValues, searchGridState, searchQuery.text,
            { presenter.updateQuery(TextFieldValue(it)) }, Modifier, navigateToPaywallScreen, launchSignInSheet)
        is NavItem.Favourites -> FavouriteScreen(favouritesGridState, navItem.presenter, paddingValues)
        NavItem.Home -> {
            // Only the Home tab shows these messages, and a null message composes nothing.
            AppSnackbar(snackbar.snackbarMessage, presenter::dismissSnackbar)
            // One State object whose value is replaced with each new appState, so children holding
            // it read the latest data without being handed a new parameter.
            val state = rememberUpdatedState(appState)
            val voteStatusState = rememberUpdatedState(voteStatus)
            // collectAsState collects the presenter's flows only while the Home tab is composed,
            // so switching tabs stops collection.
            val selectedModel = presenter.currentSelectedAiModel.collectAsState()
            val lockState = presenter.lockState.collectAsState()
            val refreshing by presenter.refreshing.collectAsState()
            // A pull calls onRefresh. The spinner follows the presenter's refreshing flag rather
            // than the gesture itself.
            val refresh = rememberPullRefreshState(refreshing = refreshing, onRefresh = onRefresh)
            // A category chosen with presenter.setFilter keeps only its section.
            fun shows(category: AppCategory) = categories == null || categories == category
            // pullRefresh on the Box receives overscroll from the LazyColumn inside it through
            // nested scrolling.
            Box(Modifier.fillMaxSize().pullRefresh(refresh)) {
                // The items have no keys: a section that loads above the first visible one (the models, the slides, the
                // for-you row arrive in any order) then shows at the top instead of being kept above the viewport.
                LazyColumn(Modifier.fillMaxSize(), listState, paddingValues, verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The generation input (prompt and AI models); it is disabled while a generation runs. First in the
                    // list: placed lower, its text field drew the feed down to it when the app started.
                    if (categories == null && appState.aiModels.isNotEmpty()) item {
                        // A new HomeItemContent is created whenever this item recomposes, and
                        // renderItem runs with it as receiver. isFullScreen is passed negated.
                        with(HomeItemContent(state, selectedModel, presenter, !isFullScreen, generateWallpaper, launchSignInSheet)) {
                            renderItem()
                        }
                    }
                    // Cards are keyed by slide id, so slide ids must be distinct within the list.
                    // A tap opens the slide through presenter.openSlider.
                    if (shows(AppCategory.Slides) && appState.slides.isNotEmpty()) item {
                        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(appState.slides, key = { it.id }) { slide ->
                                Card({ presenter.openSlider(slide) }, Modifier.width(300.dp)) {
                                    // A 2:1 crop on a 300 dp card gives an image 300 by 150 dp.
                                    AsyncImage(slide.image, slide.title, Modifier.aspectRatio(2f), contentScale = ContentScale.Crop)
                                }
                            }
                        }
                    }
                    if (shows(AppCategory.ForYou) && appState.forYouWallpapers.isNotEmpty()) item {
                        // The row gets its own list state remembered inside this item, plus a
                        // no-op click callback.
                        ForYouSectionItem(rememberLazyListState(), {}, onShowAd, presenter, state)
                    }
                    // This item needs featuredSeries, while the premium row below checks
                    // premiumWallpapers on its own, so either can show without the other.
                    if (shows(AppCategory.SeriesProducts) && appState.featuredSeries.isNotEmpty()) item {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            SectionHeader("Collections", Modifier.padding(horizontal = 16.dp))
                            // The vote prompt: "From which collection ...?" with its Vote Now button.
                            Box(Modifier.padding(horizontal = 16.dp)) {
                                // flag adapts each Boolean and its setter, so the vote item can
                                // change the dialog flags the screen holds.
                                CollectionNotificationItem(voteStatusState, flag(showSeriesDialog, onShowSeriesDialogChange), flag(showDialog, onShowDialogChange))
                            }
                            // 16 dp converted to pixels at the current density, for example 32 px
                            // at density 2.0, used as the carousel's horizontal inset.
                            WallpaperCarouselContent(presenter, with(density) { 16.dp.roundToPx() }, state)
                        }
                    }
                    // remember { mutableStateOf(false) } gives this item its own flag, which
                    // starts false and lasts across its recompositions.
                    if (shows(AppCategory.Series) && appState.premiumWallpapers.isNotEmpty()) item {
                        // Its header offers "Unlock Now" while locked; the collections' carousel stands in their item above.
                        PremiumSectionItem(rememberLazyListState(), {}, onShowAd, presenter, state, remember { mutableStateOf(false) },
                            with(density) { 16.dp.roundToPx() }, navigateToPaywallScreen, launchSignInSheet, lockState)
                    }
                    if (shows(AppCategory.Desktop) && appState.desktopWallpapers.isNotEmpty()) item {
                        // The desktop pager ("MaxView"), with the latest date and the Browse All count.
                        val pager = rememberPagerState { appState.desktopWallpapers.size }
                        // Passing true as isBrowseAll keeps the header shown. The 16 dp inset in
                        // pixels widens the pager by twice that, 64 px at density 2.0.
                        DesktopSectionItem(appState.desktopWallpapers, true, LocalSystemInfo.current, with(density) { 16.dp.roundToPx() },
                            pager, presenter, state, {}, onShowAd)
                    }
                    // section adds nothing for an empty list, so this line needs no emptiness
                    // check of its own, unlike the sections above.
                    if (shows(AppCategory.LiveWP)) section("Live Wallpapers", appState.liveWallpapers, { presenter.openList(null, WallpaperType.LiveWallpaper) }) {
                        // The live wallpaper opens by id only when onShowAd runs the callback it
                        // is given.
                        WallpaperImage(it, onClick = { onShowAd { presenter.openLiveWallpaper(it.id) } })
                    }
                    if (shows(AppCategory.CommunityGenerations) && appState.communityGenerations.isNotEmpty()) item {
                        // Like the generation input, this is a content object whose renderItem
                        // runs with it as receiver.
                        with(CommunityGenerationsItem(rememberLazyListState(), {}, onShowAd, presenter, state)) { renderItem() }
                    }
                }
                // Drawn over the list at the top centre, inset by the same paddingValues as the
                // list.
                PullRefreshIndicator(refreshing, refresh, Modifier.align(Alignment.TopCenter).padding(paddingValues))
                // The scroll-to-top button animates in only while the list is away from the top,
                // in the bottom-end corner, 16 dp inside the padding.
                AnimatedVisibility(!isAtTop, Modifier.align(Alignment.BottomEnd).padding(paddingValues).padding(16.dp)) {
                    // ScrollToTopButton receives scope and listState so that its renderContent can
                    // scroll this list.
                    with(ScrollToTopButton(scope, listState)) { renderContent() }
                }
            }
        }
    }
}

/** A titled row of cards with a "Browse all" button; nothing when the list is empty. */
private fun LazyListScope.section(
    title: String,
    wallpapers: List<WallpaperDomain>,
    onBrowseAll: () -> Unit,
    card: @Composable (WallpaperDomain) -> Unit,
) {
    // Checked while the lazy list is built, so an empty list adds no item at all rather than an
    // empty row.
    if (wallpapers.isEmpty()) return
    item {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionHeader(title, Modifier.padding(horizontal = 16.dp)) {
                // Browse all calls onBrowseAll directly, without going through onShowAd.
                TextButton(onBrowseAll) { Text("Browse all") }
            }
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Cards are keyed by wallpaper id, so a list with a repeated id makes LazyRow
                // throw.
                items(wallpapers, key = { it.id }) { card(it) }
            }
        }
    }
}

/** The screen's dialog flag as the MutableState VoteNowButton sets. */
@Composable
private fun flag(value: Boolean, onChange: (Boolean) -> Unit): MutableState<Boolean> {
    // Reads and writes go through these states, so an object kept from an earlier composition
    // still sees the current flag and callback.
    val current = rememberUpdatedState(value)
    val change = rememberUpdatedState(onChange)
    // A new object is returned on every call, and it holds no value of its own.
    return object : MutableState<Boolean> {
        // Setting calls onChange instead of storing. For example, value = true calls
        // onShowDialogChange(true), but value reads true only once the screen passes showDialog as
        // true.
        override var value: Boolean
            get() = current.value
            set(v) = change.value(v)
        override fun component1() = value
        // component1 and component2 let callers destructure it as a value and a setter, with the
        // setter forwarding to the current onChange.
        override fun component2(): (Boolean) -> Unit = { change.value(it) }
    }
}
