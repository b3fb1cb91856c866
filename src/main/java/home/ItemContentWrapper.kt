/*
 * Draws a feed item by passing the enclosing lazy item scope to its Content.
 */
package home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import feed.FeedItem

@Composable
internal fun LazyItemScope.ItemContentWrapper(item: FeedItem) {
    item.Content(this)
}
