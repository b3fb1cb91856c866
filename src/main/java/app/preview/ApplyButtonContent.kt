/*
 * Builds the apply button's label from a LoadState, and the options state takes priority over the
 * load state. While optionsState holds true, the label is a clickable close icon that tells the
 * component to hide the options, whatever the load state is. Otherwise None shows "Apply" with a
 * marker chosen by lockState, Loading shows a spinner, Success shows "Applied" with a check, and
 * Error shows "Failed to apply". optionsState is read through State.value inside the composable,
 * so flipping it recomposes the label, while lockState is a fixed constructor value.
 */
package app.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.generation.LoadState
import app.generation.LockState
import app.resources.icons.Res
import app.resources.icons.ic_check
import app.resources.icons.ic_lock
import org.jetbrains.compose.resources.painterResource
import ui.about.AutoSizeText
import ui.about.AppTheme

/**
 * content is a getter, so every read of it returns a new lambda rather than one shared instance.
 */
class ApplyButtonContent(
    private val component: WallpaperPreviewComponent,
    private val lockState: LockState,
    private val optionsState: State<Boolean>
) {

    /** The label drawn by the apply button for the load state it is given (ImagePreviewScreen). */
    val content: @Composable (LoadState) -> Unit
        get() = { state ->
            if (optionsState.value) {
                val closeIcon: ImageVector = Icons.Default.Close
                val clipped: Modifier = Modifier.clip(RoundedCornerShape(6.dp))
                val component = component
                // Keyed on component, so the click lambda survives recompositions and is rebuilt
                // only when a different component is passed in.
                val onClickAction = remember(component) {
                    { hideOptions(component) }
                }
                Icon(
                    closeIcon,
                    null,
                    clipped.clickable(onClick = onClickAction)
                )
            } else {
                // For the idle label, the text comes first and then at most one lock marker after
                // a 5 dp gap, checked in the order Error, Locked, Unlocked and then anything else.
                if (state == LoadState.None) {
                    AutoSizeText(
                        "Apply"
                    )
                    val lock = lockState
                    if (lock is LockState.Error) {
                        Spacer(Modifier.width(5.dp))
                        Text(
                            "\u26a0\ufe0f"
                        )
                    } else {
                        if (lock == LockState.Locked) {
                            val companion = Modifier
                            Spacer(companion.width(5.dp))
                            Icon(
                                painterResource(Res.drawable.ic_lock),
                                "Locked",
                                companion.size(16.dp)
                            )
                        } else if (lock == LockState.Unlocked) {
                            // Unlocked shows no marker.
                        } else {
                            // Any lock state that is not Error, Locked or Unlocked lands here and
                            // draws a 16 dp spinner with a 2 dp stroke in the content colour.
                            val companion = Modifier
                            Spacer(companion.width(5.dp))
                            val indicatorModifier: Modifier = companion.size(16.dp)
                            val strokeWidth = 2.dp
                            CircularProgressIndicator(
                                indicatorModifier,
                                AppTheme.colors.content,
                                strokeWidth,
                            )
                        }
                    }
                } else if (state == LoadState.Loading) {
                    // Loading replaces the whole label with a 20 dp spinner, larger than the 16 dp
                    // one beside "Apply", and shows no text.
                    val indicatorModifier: Modifier = Modifier.size(20.dp)
                    val strokeWidth = 2.dp
                    CircularProgressIndicator(
                        indicatorModifier,
                        AppTheme.colors.content,
                        strokeWidth,
                    )
                } else if (state != LoadState.Success) {
                    // A state other than Idle, Loading, Success or Error throws.
                    if (state !is LoadState.Error) {
                        throw NoWhenBranchMatchedException()
                    }
                    Text(
                        "Failed to apply"
                    )
                } else {
                    // Success draws the text with a check 5 dp to its right.
                    Text(
                        "Applied"
                    )
                    val iconModifier: Modifier = Modifier.padding(
                        start = 5.dp
                    )
                    // contentColorFor treats the theme's content colour as a background and picks
                    // the colour meant to sit on it, falling back to the current content colour
                    // when no scheme colour matches.
                    Image(
                        painterResource(Res.drawable.ic_check),
                        "Done",
                        iconModifier,
                        colorFilter = ColorFilter.tint(
                            contentColorFor(AppTheme.colors.content)
                        ),
                    )
                }
            }
        }

    companion object {
        fun hideOptions(component: WallpaperPreviewComponent) {
            component.setOptionsVisible(false)
        }
    }
}
