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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import app.generation.LoadState
import app.generation.LockState
import app.resources.icons.Res
import app.resources.icons.ic_check
import app.resources.icons.ic_lock
import org.jetbrains.compose.resources.painterResource
import ui.about.AppTheme
import ui.about.AutoSizeText

/**
 * Content of the apply button. While options are shown it is a close icon. Otherwise it is a label
 * for the current load state, with a lock marker while idle.
 */
@Composable
fun ApplyButtonContent(
    component: WallpaperPreviewComponent,
    lockState: LockState,
    optionsState: State<Boolean>,
    state: LoadState
) {
    // Options visibility wins over state. While options are shown, every load state,
    // Loading included, renders only the close icon.
    if (optionsState.value) {
        Icon(
            Icons.Filled.Close,
            null,
            Modifier.clip(RoundedCornerShape(6.dp)).clickable { hideOptions(component) },
        )
    } else {
        if (state == LoadState.None) {
            AutoSizeText("Apply")
            // The lock marker after "Apply" depends on the lock state. Error shows a
            // warning glyph, Locked a 16 lock icon, Unlocked nothing, and any other state
            // a 16 progress indicator. Each visible marker has a 5 gap before it.
            val lock = lockState
            if (lock is LockState.Error) {
                Spacer(Modifier.width(5.dp))
                Text("\u26a0\ufe0f")
            } else {
                if (lock == LockState.Locked) {
                    Spacer(Modifier.width(5.dp))
                    Icon(painterResource(Res.drawable.ic_lock), "Locked", Modifier.size(16.dp))
                } else if (lock != LockState.Unlocked) {
                    Spacer(Modifier.width(5.dp))
                    CircularProgressIndicator(Modifier.size(16.dp), AppTheme.colors.content, 2.dp)
                }
            }
        } else if (state == LoadState.Loading) {
            // Loading shows only a 20 progress indicator with stroke 2 and no text.
            CircularProgressIndicator(Modifier.size(20.dp), AppTheme.colors.content, 2.dp)
        } else if (state is LoadState.Error) {
            // Error shows a fixed message, and the error's details are not displayed.
            Text("Failed to apply")
        } else {
            // Success shows "Applied" followed by the done icon, tinted with contentColor
            // and set 5 from the text.
            Text("Applied")
            Image(
                painterResource(Res.drawable.ic_check),
                "Done",
                Modifier.padding(start = 5.dp),
                colorFilter = ColorFilter.tint(contentColorFor(AppTheme.colors.content)),
            )
        }
    }
}

/**
 * Used by the close icon. It only hides the options.
 */
fun hideOptions(component: WallpaperPreviewComponent) {
    component.setOptionsVisible(false)
}
