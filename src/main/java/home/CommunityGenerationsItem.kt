/*
 * Shows the community-generated wallpapers as a carousel inside a lazy list, taking the wallpapers
 * and the header's visibility from the home UI state. A wallpaper click runs onClick, then passes
 * a preview-opening block to onItemClickAction. The browse-all action opens the
 * community-generated image list through the presenter. Both callbacks are remembered, so they
 * keep the same instance across recompositions until their keys change.
 */
package home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.navigation.WallpaperCarouselWithHeader
import app.model.WallpaperDomain
import app.model.WallpaperType
import kotlinx.collections.immutable.toImmutableList

/**
 * The caller owns listState, so the carousel's scroll position lasts as long as the caller keeps
 * that state object.
 */
class CommunityGenerationsItem (
    private val listState: LazyListState,
    private val onClick: () -> Unit,
    private val onItemClickAction: (() -> Unit) -> Unit,
    private val presenter: HomePresenter,
    private val uiState: State<HomeUiState>
) {
    @Composable
    fun LazyItemScope.renderItem() {
        // Reading state.value during composition makes this item recompose when the home state
        // changes. The list is made immutable before it reaches the carousel.
        val wallpapers = readUiState(uiState).communityGenerations.toImmutableList()
        // The header shows only once the community category is in loadedSections.
        val isVisible = readUiState(uiState).loadedSections.contains(AppCategory.CommunityGenerations)
        val modifier = Modifier.padding(bottom = 16.dp)

        // onClick runs first. The preview opens only if onItemClickAction invokes the block it is given, and
        // only at that time.
        val onItemClick = remember(onClick, onItemClickAction, presenter) {
            { item: WallpaperDomain ->
                onClick()
                onItemClickAction {
                        presenter.openPreview(
                            initialWallpaperId = item.id,
                            type = WallpaperType.CommunityGeneratedImages,
                            additionalQuery = null
                        )
                }
            }
        }

        // Keyed only on presenter, this opens the community-generated list with no query.
        val onOpenImages = remember(presenter) {
            {
                presenter.openList(
                    query = null,
                    type = WallpaperType.CommunityGeneratedImages
                )
            }
        }

        WallpaperCarouselWithHeader(
            title = "AI Canvas",
            browseAllTitle = "Community Generations",
            showHeader = isVisible,
            modifier = modifier,
            onItemClick = onItemClick,
            onMoreClick = onOpenImages,
            lazyListState = listState,
            items = wallpapers
        )
    }
}
