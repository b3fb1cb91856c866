package app.features.list

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import app.model.WallpaperType

internal class NavigateSuspend(
    private val type: WallpaperType,
    private val screen: LazyListState,
    private val sink: LazyGridState
) {
    suspend operator fun invoke() {
        // Only Desktop uses screen; every other type goes to sink.
        when (type) {
            WallpaperType.Desktop -> screen.animateScrollToItem(0)
            else -> sink.animateScrollToItem(0)
        }
    }
}
