/*
 * Renders the For You wallpaper row from the current HomeUiState and sends taps to the presenter.
 */
package home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.model.WallpaperType
import kotlinx.collections.immutable.toImmutableList
import app.navigation.WallpaperCarouselWithHeader

@Composable
internal fun ForYouSectionItem(
    listState: LazyListState,
    onItemSelected: () -> Unit,
    onItemClickAction: (() -> Unit) -> Unit,
    presenter: HomePresenter,
    state: State<HomeUiState>,
) {
    // When counts is null the link reads Browse All (0). The row counts as loaded once
    // AppCategory.ForYou is in loadedSections.
    WallpaperCarouselWithHeader(
        listState,
        state.value.forYouWallpapers.toImmutableList(),
        "For You",
        "Browse All (${state.value.counts?.forYou ?: 0})",
        state.value.loadedSections.contains(AppCategory.ForYou),
        { item ->
            onItemSelected()
            // onItemSelected runs first, then opening the preview is handed to onItemClickAction
            // as a deferred action.
            onItemClickAction {
                presenter.openPreview(item.id, item.type, null)
            }
        },
        {
            presenter.openList(null, WallpaperType.ForYou)
        },
    )
}
