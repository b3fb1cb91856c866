package home

import androidx.compose.foundation.lazy.LazyListState

/**
 * Suspends until the list's animated scroll reaches the first item.
 */
suspend fun scrollToTopOne(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
