/*
 * Shows the user's favourite wallpapers as a three-column staggered grid, driven by the state flow
 * of a FavouritesComponent. FavouriteScreen collects that state and shows either a spinner, an
 * empty-list notice or the grid. A pull-refresh indicator is always drawn over the top. buildGrid
 * fills the grid from the favourites list, gives desktop wallpapers a whole row, and sends taps
 * back to the component's preview methods.
 */
package app.favourites2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.model.WallpaperType
import app.navigation.DesktopWallpaperImage
import app.navigation.WallpaperImage
import ui.about.AppTheme
import ui.about.SlideNotification

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FavouriteScreen(
    lazyGridState: LazyStaggeredGridState,
    component: FavouritesComponent,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    val direction = LocalLayoutDirection.current
    // Each new state the component emits recomposes the screen, and every branch below reads this
    // one snapshot.
    val state by component.state.collectAsState()

    val isLoading = state.isLoading
    // onRefresh does nothing, so the indicator here only mirrors isLoading from state and starts
    // no reload of its own.
    val pullToRefresh = rememberPullRefreshState(
        refreshing = isLoading,
        onRefresh = {},
    )
    // The caller's modifier is chained after fillMaxSize, so it applies on top of the full-size
    // box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(modifier),
    ) {
        // The empty branch is taken only once loading has finished. While loading, the grid branch
        // runs even with an empty list, so only the refresh indicator is visible.
        if (state.isLoading.not() && state.favourites.isEmpty()) {
            // A null isAuthorized, which is FavouriteState's default, shows a spinner. Both true
            // and false show the empty-list message instead.
            if (state.isAuthorized == null)
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                )
            else
                SlideNotification(
                    text = "You haven't ❤\uFE0F any wallpapers yet!",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 12.dp),
                )
        } else {
            // With a padding of 24.dp on a side, that side gets 40.dp; top and bottom pass through
            // unchanged.
            val horizontalPadding = 16.dp
            // Each side takes its own side's padding of the incoming content padding
            val paddings = PaddingValues(
                start = horizontalPadding + contentPadding.calculateStartPadding(direction),
                top = contentPadding.calculateTopPadding(),
                end = horizontalPadding + contentPadding.calculateEndPadding(direction),
                bottom = contentPadding.calculateBottomPadding(),
            )
            // The paddings are passed as contentPadding rather than as a modifier, so items scroll
            // through the padded area. Items are spaced 12.dp apart vertically and 8.dp apart
            // across the three lanes.
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Fixed(3),
                modifier = Modifier
                    .fillMaxSize(),
                state = lazyGridState,
                contentPadding = paddings,
                verticalItemSpacing = 12.dp,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                content = {
                    buildGrid(state, component)
                },
            )
        }
        // Drawn after the content with zIndex 2, so it sits above the grid. It is pushed down by
        // the incoming top padding.
        PullRefreshIndicator(
            refreshing = state.isLoading,
            state = pullToRefresh,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .zIndex(2f)
                .padding(top = contentPadding.calculateTopPadding()),
            backgroundColor = AppTheme.colors.primary,
            contentColor = AppTheme.colors.onPrimary,
        )
    }
}

/**
 * Declared on LazyStaggeredGridScope, so it can only be called from inside a staggered grid's
 * content lambda.
 */
fun LazyStaggeredGridScope.buildGrid(
    state: FavouriteState,
    component: FavouritesComponent
) {
    val list = state.favourites
    // The key joins the id with the type name, so the same id under two types stays distinct. Lazy
    // grids need unique keys, so a repeated id and type pair would fail. contentType lets the grid
    // reuse item slots only among items of the same type.
    items(
        count = list.size,
        key = { list[it].let { it.id + it.type.name } },
        contentType = { list[it].type },
        span = { list[it].let {
            // With three fixed columns, FullLine makes a desktop wallpaper span all three, and
            // every other type takes one lane.
            if (it.type == WallpaperType.Desktop) StaggeredGridItemSpan.FullLine
            else StaggeredGridItemSpan.SingleLane
        } },
    ) { position ->
        val item = list[position]
        // Only LiveWallpaper items go to openLivePreview. Both openPreview calls pass
        // WallpaperType.Favourites rather than the item's own type.
        if (item.type == WallpaperType.Desktop)
            DesktopWallpaperImage(
                wallpaper = item,
                onClick = { component.openPreview(item.id, WallpaperType.Favourites, null) },
            )
        else
            WallpaperImage(
                wallpaper = item,
                showBadges = true,
                onClick = {
                    if (item.type == WallpaperType.LiveWallpaper)
                        component.openLivePreview(item.id)
                    else
                        component.openPreview(item.id, WallpaperType.Favourites, null)
                },
            )
    }
}
