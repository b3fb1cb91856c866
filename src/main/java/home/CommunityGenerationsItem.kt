package home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import carousel.WallpaperCarouselWithHeader
import app.model.WallpaperDomain
import app.model.WallpaperType
import kotlinx.collections.immutable.toImmutableList

class CommunityGenerationsItem (
    private val state: LazyListState,
    private val onClick: () -> Unit,
    private val onOpen: (() -> Unit) -> Unit,
    private val viewModel: HomeViewModel,
    private val resultState: State<HomeUiState>
) {
    @Composable
    fun LazyItemScope.renderItem() {
        val wallpapers = readFieldState(resultState).categories.toImmutableList()
        // The header shows only once the community category is in categoriesSet.
        val isVisible = readFieldState(resultState).categoriesSet.contains(AppCategory.CommunityGenerations)
        val modifier = Modifier.padding(bottom = 16.dp)

        // onClick runs first. The preview opens only if onOpen invokes the block it is given, and
        // only at that time.
        val onItemClick = remember(onClick, onOpen, viewModel) {
            { item: WallpaperDomain ->
                onClick()
                onOpen {
                        viewModel.openPreview(
                            id = item.id,
                            initialWallpaperType = WallpaperType.CommunityGeneratedImages,
                            customskType = null
                        )
                }
            }
        }

        // Switches the listing to community generated images and passes no text query.
        val onOpenImages = remember(viewModel) {
            {
                viewModel.updateQuery(
                    query = null,
                    wallpaperType = WallpaperType.CommunityGeneratedImages
                )
            }
        }

        WallpaperCarouselWithHeader(
            header1 = "AI Canvas",
            header2 = "Community Generations",
            isHeadShown = isVisible,
            modifier = modifier,
            onWallPaperClick = onItemClick,
            onOpenCustomImages = onOpenImages,
            state = state,
            wallpaperList = wallpapers
        )
    }
}
