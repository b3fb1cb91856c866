package app.features.list

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.PagerScope
import app.model.WallpaperType
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

public class PagerPage(
    private val initialQuery: String?,
    private val layoutInsets: PaddingValues,
    private val type: WallpaperType,
    private val onBack: () -> Unit,
    private val component: WallpaperListComponent,
    private val onQueryChanged: (String?) -> Unit,
    private val resultState: State<*>
) {
    /**
     * pageIndex keys both wallpapers and categoriesOrCollections. Without initialQuery, categoriesOrCollections must have an entry for
     * every page, or the lookup throws.
     */
    @Composable
    public fun PagerScope.page(pageIndex: Int) {
        // Pages without loaded items show an empty list
        val items = getWallpaperState(resultState).wallpapers[pageIndex] ?: emptyList()

        // Without an explicit query the page uses its tab name
        val currentQuery = initialQuery ?: getWallpaperState(resultState).categoriesOrCollections[pageIndex]

        // The selection lambda reorders its arguments for onWallpaperSelected: type first, then
        // index, then query.
        ShowWallpaperListView(
            items,
            layoutInsets,
            currentQuery,
            type,
            onBack,
            { name -> component.checkSeriesPurchase(name) },
            onQueryChanged,
            getWallpaperState(resultState).isSearchable,
            Modifier.fillMaxWidth(),
            { query: String?, initialIndex: String, selectedType: WallpaperType ->
                component.onWallpaperSelected(selectedType, initialIndex, query)
            },
            component
        )
    }
}
