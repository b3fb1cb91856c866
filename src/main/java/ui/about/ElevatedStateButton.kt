/*
 * Shows a floating action button whose label animates between load states and which shrinks while
 * it is pressed in the idle state. The caller's content lambda gets each state that
 * AnimatedContent displays, so during a transition it can run for both the outgoing and the
 * incoming state. A tap handler sets the pressed flag, and animateFloatAsState turns that flag
 * into a spring scale. Clicks reach onClick only when the button is enabled and the state is idle
 * or a retryable error. Disabling halves the container alpha but keeps the button's own click
 * handler, so the check inside that handler does the blocking.
 */
package ui.about

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import app.generation.LoadState

@Composable
fun ElevatedStateButton(
    onClick: () -> Unit,
    state: LoadState,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = FloatingActionButtonDefaults.containerColor,
    contentColor: Color = contentColorFor(containerColor),
    content: @Composable (LoadState) -> Unit,
) {
    // Written only by the press handler below, and it is the only input to the scale target.
    var pressed by remember { mutableStateOf(false) }
    // A damping ratio of 0.5 is below 1, so on release the scale overshoots past 1 from 0.94 and
    // bounces before it settles.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.94f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f),
        label = "button_state+scale",
    )

    ExtendedFloatingActionButton(
        text = {
            val slideSpec = remember { spring<IntOffset>(dampingRatio = 0.5f, stiffness = 400f) }
            AnimatedContent(
                targetState = state,
                transitionSpec = {
                    (slideInVertically(slideSpec) { -it } + fadeIn()) togetherWith
                        (slideOutVertically(slideSpec) { it } + fadeOut()) using
                        SizeTransform(clip = false)
                },
                contentAlignment = Alignment.Center,
                label = "button_state+content",
            ) { buttonState ->
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // buttonState is the state that this slot animates, so it can differ from the
                    // current state while the old content slides out.
                    content(buttonState)
                }
            }
        },
        icon = {},
        onClick = {
            // Only a retryable error or an idle state reacts to clicks
            if (
                state is LoadState.Error && state.enableRetry && enabled ||
                state == LoadState.None && enabled
            ) {
                onClick()
            }
        },
        modifier = Modifier
            .then(modifier)
            .pointerInput(enabled, state) {
                // Keying on enabled and state restarts this block when either one changes, so the
                // press check never reads a stale state. When disabled, no handler is installed at
                // all.
                if (enabled) {
                    detectTapGestures(
                        onPress = {
                            // The press shrink is shown only while idle
                            if (state == LoadState.None) {
                                // pressed is cleared once tryAwaitRelease returns, on release or
                                // cancel, so the button does not stay shrunk.
                                pressed = true
                            }
                            tryAwaitRelease()
                            pressed = false
                        },
                    )
                }
            }
            .scale(scale),
        containerColor = containerColor.copy(alpha = if (enabled) 1f else 0.5f),
        contentColor = contentColor,
        elevation = FloatingActionButtonDefaults.elevation(),
    )
}
