/*
 * For ForYou, scrolls the pager back to page 0 before retrying; other types retry without
 * scrolling.
 */
package app.features.list

import androidx.compose.foundation.pager.PagerState
import app.model.WallpaperType

public suspend fun resetOnForYou(
    type: WallpaperType,
    pager: PagerState,
    component: WallpaperListComponent,
): Unit {
    if (type == WallpaperType.ForYou) {
        pager.animateScrollToPage(0)
    }
    component.onRetryClicked()
}
