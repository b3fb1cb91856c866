/*
 * Draws a 40 dp circular floating button that jumps a LazyListState back to its first item. The
 * class only holds the coroutine scope and the list state. renderContent is an extension on
 * AnimatedVisibilityScope, so it is called from inside an AnimatedVisibility block, which decides
 * when the button appears.
 */
package home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ui.about.AppTheme
import ui.about.autoElevatedBorder

class ScrollToTopButton(
    private val scope: CoroutineScope,
    private val listState: LazyListState
) {
    @Composable
    fun AnimatedVisibilityScope.renderContent() {
        // The border is applied before the size, so it is drawn within the 40 dp circle.
        val modifier = Modifier.autoElevatedBorder(shape = CircleShape).size(40.dp)
        // remember, keyed on scope and listState, keeps one click lambda across recompositions and
        // builds a new one only when either key changes.
        FloatingActionButton(
            onClick = remember(scope, listState) {
                {
                    // Jump to the first item of the list, without animation
                    scope.launch {
                        // scrollToItem suspends, so it runs in a coroutine launched from the
                        // non-suspending click.
                        listState.scrollToItem(0)
                    }
                }
            },
            modifier = modifier,
            shape = CircleShape,
            containerColor = AppTheme.colors.surface,
            elevation = FloatingActionButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp)
        ) {
            Icon(
                imageVector = Icons.Default.KeyboardArrowUp,
                contentDescription = null
            )
        }
    }
}
