/*
 * Animates the visible collection back to item 0 and suspends until the scroll finishes, so it
 * must be called from a coroutine.
 */
package app.features.list

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import app.model.WallpaperType

internal class NavigateSuspend(
    private val type: WallpaperType,
    private val list: LazyListState,
    private val grid: LazyGridState
) {
    suspend operator fun invoke() {
        // Only Desktop uses list; every other type goes to grid.
        when (type) {
            WallpaperType.Desktop -> list.animateScrollToItem(0)
            else -> grid.animateScrollToItem(0)
        }
    }
}
