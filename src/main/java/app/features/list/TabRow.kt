/*
 * Builds one tab for each entry of categoriesOrCollections in the wallpaper state, and marks the
 * tab whose index equals the pager's current page. A click goes through selectTab, which logs the
 * index and launches an animated scroll. The pager's page then decides which tab shows as
 * selected.
 */
package app.features.list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.pager.PagerState
import app.model.WallpaperType
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import logging.Logger
import androidx.compose.runtime.Composable
import ui.about.AppTheme

public class TabRow(
    private val resultState: State<*>,
    private val state: PagerState,
    private val scope: CoroutineScope,
    private val type: WallpaperType
) {
    @Composable
    public fun content() {
        getWallpaperState(resultState).categoriesOrCollections.forEachIndexed { index, name ->
            val selected = state.currentPage == index
            val primary = AppTheme.colors.primary

            Tab(
                selected = selected,
                onClick = { selectTab(index, scope, state) },
                text = { TabLabel(name, type).content() },
                selectedContentColor = primary
            )
        }
    }

    public companion object {
        public fun selectTab(index: Int, scope: CoroutineScope, state: PagerState) {
            Logger.info("Index Selected $index")
            // Launching lets the click handler return at once; the scroll runs in scope and is
            // cancelled with it.
            scope.launch { state.animateScrollToPage(index) }
        }
    }

    private class TabLabel(
        private val label: String,
        private val type: WallpaperType
    ) {
        @Composable
        public fun content() {
            Text(text = label, color = AppTheme.colors.primary)
        }
    }
}
