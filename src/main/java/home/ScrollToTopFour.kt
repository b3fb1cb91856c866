package home

import androidx.compose.foundation.lazy.LazyListState

/**
 * Suspends while the list animates its scroll back to the first item.
 */
suspend fun scrollToTopFour(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
