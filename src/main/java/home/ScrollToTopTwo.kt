package home

import androidx.compose.foundation.lazy.LazyListState

/**
 * Suspends while the list scrolls, animated, to the first item.
 */
suspend fun scrollToTopTwo(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
