/*
 * Suspends while the pager animates back to its first page.
 */
package app.features.list

import androidx.compose.foundation.pager.PagerState

public suspend fun PagerState.scrollToStart(): Unit {
    animateScrollToPage(0)
}
