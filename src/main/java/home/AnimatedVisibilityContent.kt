package home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.flatElevation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ui.about.AppTheme
import theme.autoElevatedBorder

class AnimatedVisibilityContent(
    private val scope: CoroutineScope,
    private val listState: LazyListState
) {
    @Composable
    fun AnimatedVisibilityScope.renderContent() {
        // The border is applied before the size, so it is drawn within the 40 dp circle.
        val modifier = Modifier.autoElevatedBorder(shape = CircleShape).size(40.dp)
        FloatingActionButton(
            onClick = remember(scope, listState) {
                {
                    // Jump to the last item of the list
                    scope.launch {
                        // totalItemsCount is read from the latest layout at click time, so this
                        // targets the last item laid out then. The move jumps without animation.
                        listState.scrollToItem(listState.layoutInfo.totalItemsCount - 1)
                    }
                }
            },
            modifier = modifier,
            shape = CircleShape,
            containerColor = AppTheme.colors().surface,
            elevation = FloatingActionButtonDefaults.flatElevation()
        ) {
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null
            )
        }
    }
}
