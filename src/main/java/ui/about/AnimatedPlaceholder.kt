/*
 * Rotates through hints: with two or more, a produced state advances every 2.5 seconds and
 * AnimatedContent animates each change, while a single hint is shown statically.
 */
package ui.about

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.delay

@Composable
fun AnimatedPlaceholder(
    hints: ImmutableList<String>,
    modifier: Modifier = Modifier,
    content: @Composable (String) -> Unit,
) {
    // hints.first() throws on an empty list, so at least one hint is required.
    if (hints.size > 1) {
        val previousIterator = hints.listIterator()

        // The producer coroutine is cancelled when this leaves composition, and that is the only
        // way the cycling stops.
        val itemsFlow = produceState(hints.first()) {
            cycleItems(previousIterator) {
                value = it
            }
        }
        // New text enters from below while the old text leaves upward.
        AnimatedContent(
            targetState = itemsFlow.value,
            modifier = modifier,
            transitionSpec = {
                (slideInVertically { it } + fadeIn()) togetherWith (slideOutVertically { -it } + fadeOut())
            },
            label = "animated_placeholder",
        ) {
            content(it)
        }
    } else {
        content(hints.first())
    }
}

/**
 * Walks the iterator forward to the end and back to the start, over and over,
 * passing each item to [callback] after [callbackDelay]. Returns only if there
 * is nothing to walk.
 */
private suspend fun cycleItems(
    iterator: ListIterator<String>,
    callbackDelay: Long = 2500L,
    callback: suspend (String) -> Unit,
) {
    while (iterator.hasNext() || iterator.hasPrevious()) {
        // previous() returns the item that next() just gave, so for ["a","b","c"] the values run
        // a, a, b, c, c, b, a, a, b; an equal value leaves the state unchanged, so each end item
        // stays visible twice as long.
        while (iterator.hasNext()) {
            delay(callbackDelay)
            callback(iterator.next())
        }
        while (iterator.hasPrevious()) {
            delay(callbackDelay)
            callback(iterator.previous())
        }
    }
}
