/*
 * Aliases material3's swipe-to-dismiss state and draws a swiped row's background only while a
 * dismiss direction is active.
 */
package app.ui.ripple

import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.Composable

/** The state of a row that can be swiped away (material3's). */
typealias DismissState = SwipeToDismissBoxState

/** The background behind a row being swiped away: drawn only while the row is off its rest position. */
@Composable
fun DismissBackground(state: DismissState, content: @Composable () -> Unit) {
    // Settled means no swipe is in progress, so the background stays out of composition.
    if (state.dismissDirection != SwipeToDismissBoxValue.Settled) content()
}
