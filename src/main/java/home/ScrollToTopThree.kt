package home

import androidx.compose.foundation.lazy.LazyListState

/**
 * Animates the list back to its first item, suspending until it finishes.
 */
suspend fun scrollToTopThree(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
