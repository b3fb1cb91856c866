/*
 * Draws one wallpaper of a lazy grid and, on tap, passes the item's id to onNavigate with a group
 * and a type chosen from the constructor's type and category. The index comes from the grid, and
 * scope is not read.
 */
package app.features.list

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.navigation.WallpaperImage

internal class GridItemContent(
    private val items: List<WallpaperDomain>,
    private val type: WallpaperType,
    private val onNavigate: (String?, String, WallpaperType) -> Unit,
    private val category: String
) {
    @Composable
    fun drawGridItem(
        scope: LazyGridItemScope,
        i: Int,
    ) {
        val item = items[i]
        // The group is the item's categoryOrSeries unless category is exactly "All", in which case
        // it is null.
        WallpaperImage(wallpaper = item, modifier = Modifier, onClick = {
            val id = item.id
            val group = if (category != "All") item.categoryOrSeries else null
            when (type) {
                WallpaperType.ForYou -> onNavigate(group, id, WallpaperType.ForYou)
                WallpaperType.Series -> onNavigate(group, id, WallpaperType.Series)
                // Remix, live and generated image types always navigate with a null group,
                // whatever the category, and any other type unlisted here makes the tap do
                // nothing.
                WallpaperType.UserGeneratedRemix,
                WallpaperType.CommunityGeneratedRemix,
                WallpaperType.LiveWallpaper,
                WallpaperType.UserGeneratedImage,
                WallpaperType.CommunityGeneratedImages -> onNavigate(null, id, type)
                else -> {}
            }
        })
    }
}
