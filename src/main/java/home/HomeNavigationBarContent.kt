/*
 * Draws a navigation bar of three items, Home, Search and Favourites, framed by two identical
 * X_2.a calls. The current navItem decides which item is selected and whether its icon is the
 * filled or the outline drawable. Tapping the item that is already current sends b_2.a.b() to
 * actionSink and runs L(0) through scope.d on that item's sheet state, or on scrollPosition for
 * Home. Tapping any other item sends b_2.a.a() and runs presenter.navigateTo with that tab's
 * BottomNavigationConfig.
 */
package home

import Gc.P_2
import Gc.d
import H.U_2
import H.X_2
import I.B_2
import K0.a_2
import K0.b_2
import L.E_2
import androidx.compose.foundation.layout.w_2
import androidx.compose.ui.d_2
import app.navigation.AppNavigationItem
import app.resources.icons.Res
import app.resources.icons.ic_myspace_fill
import app.resources.icons.ic_myspace
import app.resources.icons.ic_home_fill
import app.resources.icons.ic_home_outline
import app.resources.icons.ic_search_fill
import app.resources.icons.ic_search
import app.ui.ripple.b0_2
import k0.m_2
import k0.p_2
import q1.h_2
import s0.c_2
import ui.about.AppTheme
import zd.f_2

internal class HomeNavigationBarContent(
    private val navItem: NavItem,
    private val actionSink: a_2,
    private val scope: P_2,
    private val scrollPosition: B_2,
    private val presenter: HomePresenter,
    private val searchSheetState: E_2,
    private val favouritesSheetState: E_2,
) : Function3<U_2, m_2, Int, Unit> {

    /**
     * Handler for the Favourites item, called from its cached click lambda with this class's
     * fields. If the current item is already Favourites, b_2.a.b() goes to actionSink and L(0)
     * runs on sheetState. For any other navItem, b_2.a.a() goes to actionSink and
     * navigateTo(Favourite) runs, inside scope.d.
     */
    private fun launchFavouritesTab(
        navItem: NavItem,
        actionSink: a_2,
        scope: P_2,
        sheetState: E_2,
        presenter: HomePresenter,
    ) {
        when (navItem) {
            is NavItem.Favourites -> {
                actionSink.a(b_2.a.b())
                scope.d { sheetState.L(0) }
            }

            else -> {
                actionSink.a(b_2.a.a())
                scope.d {
                    presenter.navigateTo(HomePresenter.BottomNavigationConfig.Favourite)
                }
            }
        }
    }

    /**
     * Same split as launchFavouritesTab, keyed on NavItem.Search and using the search sheet state
     * and the Search config. In both branches the actionSink call comes before scope.d is entered.
     */
    private fun launchSearchTab(
        navItem: NavItem,
        actionSink: a_2,
        scope: P_2,
        sheetState: E_2,
        presenter: HomePresenter,
    ) {
        when (navItem) {
            is NavItem.Search -> {
                actionSink.a(b_2.a.b())
                scope.d { sheetState.L(0) }
            }

            else -> {
                actionSink.a(b_2.a.a())
                scope.d {
                    presenter.navigateTo(HomePresenter.BottomNavigationConfig.Search)
                }
            }
        }
    }

    /**
     * Differs from the other two handlers only in what happens when the tab is already current:
     * L(0) is called on scrollPosition rather than on a sheet state. Any other navItem leads to
     * the Home config.
     */
    private fun launchHomeTab(
        navItem: NavItem,
        actionSink: a_2,
        scope: P_2,
        scrollPosition: B_2,
        presenter: HomePresenter,
    ) {
        when (navItem) {
            is NavItem.Home -> {
                actionSink.a(b_2.a.b())
                scope.d { scrollPosition.L(0) }
            }

            else -> {
                actionSink.a(b_2.a.a())
                scope.d {
                    presenter.navigateTo(HomePresenter.BottomNavigationConfig.Home)
                }
            }
        }
    }


    /**
     * command holds the caller's change bits. If bits 1 and 2 (mask 6) are both clear, they are
     * filled from composer.S(navigationBar): 4 when it returns true, otherwise 2. Example: command
     * 16 with S false gives dirty 18.
     */
    override fun invoke(navigationBar: U_2, composer: m_2, command: Int) {
        var dirty = command
        if ((dirty and 6) == 0) {
            dirty = dirty or if (composer.S(navigationBar)) 4 else 2
        }
        // 0x13 keeps bits 0, 1 and 4. Continuing the example, 18 and 0x13 is 18, so if
        // composer.t() is true only composer.A() runs and no item is drawn. Dirty 20 (S true)
        // gives 16, and the body runs.
        if ((dirty and 0x13) == 18 && composer.t()) {
            composer.A()
        } else {
            // Paired with the p_2.R call at the end of this branch; both are guarded by p_2.J().
            if (p_2.J()) {
                p_2.S(
                    -303217679, dirty, -1,
                    "com.example.shared.features.home.UnusedHomeScreen.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:352)"
                )
            }
            // Base for both framing X_2.a calls and for all three item modifiers.
            val navigationContainerBackgroundModifier = d_2.c
            X_2.a(w_2.t(navigationContainerBackgroundModifier, h_2.k(1f)), composer, 6)

            // Built in the navigationBar receiver scope with argument 1.0f. Search and Favourites
            // build theirs the same way, so all three items get equal values.
            val homeModifier = with(navigationBar) { navigationContainerBackgroundModifier.c(1.0f) }
            val homeSelected = navItem is NavItem.Home
            // Each item passes its own distinct key to composer.T and calls composer.H after its
            // cache block.
            composer.T(-240475692)
            // Each click handler is rebuilt only when one of its inputs changed.
            val homeChanged = composer.l(navItem) or composer.l(actionSink) or composer.l(scope) or
                // scrollPosition is compared with composer.S, while every other input, here and
                // for the other two items, uses composer.l.
                composer.S(scrollPosition) or composer.l(presenter)
            var homeOnClick = composer.g()
            // A new lambda is also stored when g() returned the same object as m_2.a.a().
            // Otherwise the lambda from the previous pass is reused unchanged.
            if (homeChanged || homeOnClick === m_2.a.a()) {
                homeOnClick = {
                    launchHomeTab(navItem, actionSink, scope, scrollPosition, presenter)
                }
                composer.J(homeOnClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onHomeClick = homeOnClick as () -> Unit
            composer.H()
            // c_2.e takes key -2009398964, true and this icon lambda. The lambda repeats the outer
            // skip check on the low two bits of iconChanged.
            val homeIcon = c_2.e(-2009398964, true, { iconComposer: m_2, iconChanged: Int ->
                if ((iconChanged and 3) == 2 && iconComposer.t()) {
                    iconComposer.A()
                } else {
                    if (p_2.J()) {
                        p_2.S(
                            -2009398964, iconChanged, -1,
                            "com.example.shared.features.home.UnusedHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:360)"
                        )
                    }
                    val icon = when (navItem is NavItem.Home) {
                        true -> Res.drawable.ic_home_fill
                        false -> Res.drawable.ic_home_outline
                    }
                    b0_2.a(
                        f_2.k(icon, iconComposer, 0), "Home", null,
                        AppTheme.colors(iconComposer, 6).onSurface, iconComposer, 48, 4
                    )
                    if (p_2.J()) {
                        p_2.R()
                    }
                }
            }, composer, 54)
            // 144 is 128 + 16, the bits for the fifth and eighth arguments: the false and the
            // null. Both 1769856 and 144 are the same for all three items.
            AppNavigationItem(
                homeSelected, onHomeClick, homeIcon, homeModifier, false,
                ComposableSingletons.getHomeLabelLambda(), true, null, composer, 1769856, 144
            )

            // Search repeats the Home pattern, with searchSheetState in its change check and its
            // own keys for T and c_2.e.
            val searchModifier = with(navigationBar) { navigationContainerBackgroundModifier.c(1.0f) }
            val searchSelected = navItem is NavItem.Search
            composer.T(-240415686)
            val searchChanged = composer.l(navItem) or composer.l(actionSink) or composer.l(scope) or
                composer.l(searchSheetState) or composer.l(presenter)
            var searchOnClick = composer.g()
            if (searchChanged || searchOnClick === m_2.a.a()) {
                searchOnClick = {
                    launchSearchTab(navItem, actionSink, scope, searchSheetState, presenter)
                }
                composer.J(searchOnClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onSearchClick = searchOnClick as () -> Unit
            composer.H()
            val searchIcon = c_2.e(1155841539, true, { iconComposer: m_2, iconChanged: Int ->
                if ((iconChanged and 3) == 2 && iconComposer.t()) {
                    iconComposer.A()
                } else {
                    if (p_2.J()) {
                        p_2.S(
                            1155841539, iconChanged, -1,
                            "com.example.shared.features.home.UnusedHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:397)"
                        )
                    }
                    val icon = when (navItem is NavItem.Search) {
                        true -> Res.drawable.ic_search_fill
                        false -> Res.drawable.ic_search
                    }
                    b0_2.a(
                        f_2.k(icon, iconComposer, 0), "Search", null,
                        AppTheme.colors(iconComposer, 6).onSurface, iconComposer, 48, 4
                    )
                    if (p_2.J()) {
                        p_2.R()
                    }
                }
            }, composer, 54)
            AppNavigationItem(
                searchSelected, onSearchClick, searchIcon, searchModifier, false,
                ComposableSingletons.getSearchLabelLambda(), true, null, composer, 1769856, 144
            )

            // Favourites follows the same pattern with favouritesSheetState. Its icons are the
            // ic_myspace pair.
            val favouritesModifier = with(navigationBar) { navigationContainerBackgroundModifier.c(1.0f) }
            val favouritesSelected = navItem is NavItem.Favourites
            composer.T(-240354845)
            val favouritesChanged = composer.l(navItem) or composer.l(actionSink) or composer.l(scope) or
                composer.l(favouritesSheetState) or composer.l(presenter)
            var favouritesOnClick = composer.g()
            if (favouritesChanged || favouritesOnClick === m_2.a.a()) {
                favouritesOnClick = {
                    launchFavouritesTab(navItem, actionSink, scope, favouritesSheetState, presenter)
                }
                composer.J(favouritesOnClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onFavouritesClick = favouritesOnClick as () -> Unit
            composer.H()
            val favouritesIcon = c_2.e(-1675487740, true, { iconComposer: m_2, iconChanged: Int ->
                if ((iconChanged and 3) == 2 && iconComposer.t()) {
                    iconComposer.A()
                } else {
                    if (p_2.J()) {
                        p_2.S(
                            -1675487740, iconChanged, -1,
                            "com.example.shared.features.home.UnusedHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:434)"
                        )
                    }
                    val icon = when (navItem is NavItem.Favourites) {
                        true -> Res.drawable.ic_myspace_fill
                        false -> Res.drawable.ic_myspace
                    }
                    b0_2.a(
                        f_2.k(icon, iconComposer, 0), "Favourites", null,
                        AppTheme.colors(iconComposer, 6).onSurface, iconComposer, 48, 4
                    )
                    if (p_2.J()) {
                        p_2.R()
                    }
                }
            }, composer, 54)
            AppNavigationItem(
                favouritesSelected, onFavouritesClick, favouritesIcon, favouritesModifier, false,
                ComposableSingletons.getFavouritesLabelLambda(), true, null, composer, 1769856, 144
            )

            // Second framing call, identical to the one before the Home item.
            val navigationContainerLeftModifier = d_2.c
            X_2.a(w_2.t(navigationContainerLeftModifier, h_2.k(1f)), composer, 6)
            if (p_2.J()) {
                p_2.R()
            }
        }
    }
}
