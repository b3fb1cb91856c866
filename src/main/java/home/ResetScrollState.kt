/*
 * Jumps the pager straight to its first page, without animation.
 */
package home

import androidx.compose.foundation.pager.PagerState

suspend fun resetScrollState(pagerState: PagerState) {
    pagerState.scrollToPage(0)
}
