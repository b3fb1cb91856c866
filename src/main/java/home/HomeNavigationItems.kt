/*
 * Renders the three tabs from the current NavItem. Each tab derives one selected flag from the
 * NavItem type, and that flag marks the item selected, picks the filled or outline icon and tells
 * onTab whether a tap is a re-tap. Scrolling runs in the caller's CoroutineScope on the tab's own
 * list or grid state, while switching tabs goes through HomePresenter.navigateTo. The labels come
 * from ComposableSingletons lambdas.
 */
package home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp
import app.resources.icons.Res
import app.resources.icons.ic_home_fill
import app.resources.icons.ic_home_outline
import app.resources.icons.ic_myspace
import app.resources.icons.ic_myspace_fill
import app.resources.icons.ic_search
import app.resources.icons.ic_search_fill
import home.HomePresenter.BottomNavigationConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import ui.about.AppTheme

/**
 * The Home, Search and Favourites tabs of the home screen's NavigationBar, between two 1 dp spacers. Tapping the
 * current tab again scrolls its list or grid to the top; another tab is brought to the front of the presenter's stack.
 * (The compiled form of this bar, HomeNavigationBarContent, stays out of the build.)
 */
@Composable
internal fun RowScope.HomeNavigationItems(
    navItem: NavItem,
    haptics: HapticFeedback,
    scope: CoroutineScope,
    homeListState: LazyListState,
    presenter: HomePresenter,
    searchGridState: LazyStaggeredGridState,
    favouritesGridState: LazyStaggeredGridState,
) {
    // Shared click handler: current says whether this tab is already selected, config is where to
    // go otherwise, and scrollToTop is the tab's own scroll. Example: with NavItem.Search showing,
    // tapping Search scrolls searchGridState to item 0, while tapping Home calls
    // navigateTo(BottomNavigationConfig.Home).
    fun onTab(current: Boolean, config: BottomNavigationConfig, scrollToTop: suspend () -> Unit) {
        if (current) {
            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            // animateScrollToItem suspends and the click callback does not, so the scroll is
            // launched in the caller's scope.
            scope.launch { scrollToTop() }
        } else {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            presenter.navigateTo(config)
        }
    }
    // The 1 dp spacers at both ends keep the three weighted items off the bar's edges.
    Spacer(Modifier.width(1.dp))
    val home = navItem is NavItem.Home
    // weight(1f) on each item splits the remaining width equally between the three tabs.
    NavigationBarItem(home, { onTab(home, BottomNavigationConfig.Home) { homeListState.animateScrollToItem(0) } },
        { TabIcon(if (home) Res.drawable.ic_home_fill else Res.drawable.ic_home_outline, "Home") },
        Modifier.weight(1f), label = ComposableSingletons.`lambda-6`)
    val search = navItem is NavItem.Search
    NavigationBarItem(search, { onTab(search, BottomNavigationConfig.Search) { searchGridState.animateScrollToItem(0) } },
        { TabIcon(if (search) Res.drawable.ic_search_fill else Res.drawable.ic_search, "Search") },
        Modifier.weight(1f), label = ComposableSingletons.`lambda-7`)
    val favourites = navItem is NavItem.Favourites
    NavigationBarItem(favourites,
        { onTab(favourites, BottomNavigationConfig.Favourite) { favouritesGridState.animateScrollToItem(0) } },
        { TabIcon(if (favourites) Res.drawable.ic_myspace_fill else Res.drawable.ic_myspace, "Favourites") },
        Modifier.weight(1f), label = ComposableSingletons.`lambda-8`)
    Spacer(Modifier.width(1.dp))
}

@Composable
private fun TabIcon(icon: DrawableResource, description: String) =
    Icon(painterResource(icon), description, tint = AppTheme.colors.onSurface)
