/*
 * Supplies a swipe-to-dismiss background: DismissBackground driven by the held DismissState, whose
 * content is a translucent red Box.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.ripple.DismissBackground
import app.ui.ripple.DismissState

/**
 * Holds the DismissState so the composable extension can read it without taking it as a parameter.
 */
private class SwipeDismissBoxContent(private val dismissState: DismissState) {
    @Composable
    fun RowScope.SwipeDismissBoxContent() {
        DismissBackground(
            state = dismissState,
            content = {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = Color.Red.copy(
                                alpha = 0.2f
                            )
                        )
                )
            }
        )
    }
}
