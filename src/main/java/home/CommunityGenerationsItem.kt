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

class CommunityGenerationsItem (
    private val state: LazyListState,
    private val onClick: () -> Unit,
    private val onOpen: (() -> Unit) -> Unit,
    private val viewModel: HomePresenter,
    private val resultState: State<HomeUiState>
) {
    @Composable
    fun LazyItemScope.renderItem() {
        val wallpapers = readUiState(resultState).communityGenerations.toImmutableList()
        // The header shows only once the community category is in loadedSections.
        val isVisible = readUiState(resultState).loadedSections.contains(AppCategory.CommunityGenerations)
        val modifier = Modifier.padding(bottom = 16.dp)

        // onClick runs first. The preview opens only if onOpen invokes the block it is given, and
        // only at that time.
        val onItemClick = remember(onClick, onOpen, viewModel) {
            { item: WallpaperDomain ->
                onClick()
                onOpen {
                        viewModel.openPreview(
                            initialWallpaperId = item.id,
                            type = WallpaperType.CommunityGeneratedImages,
                            additionalQuery = null
                        )
                }
            }
        }

        // Switches the listing to community generated images and passes no text query.
        val onOpenImages = remember(viewModel) {
            {
                viewModel.openList(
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
            lazyListState = state,
            items = wallpapers
        )
    }
}
