package ui.about

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Confirm button of the delete-account dialog. It runs the deletion callback and closes both the
 * dialog and the sheet.
 */
@Composable
fun drawContent(
    collapsedState: MutableState<Boolean>,
    onDismiss: () -> Unit,
    isScrolledDown: (Boolean) -> Unit
) {
    val onDismissButtonClicked = {
        dismissAndCollapse(onDismiss = onDismiss, isScrolledDown = isScrolledDown, collapsedState = collapsedState)
    }
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.error,
        contentColor = MaterialTheme.colorScheme.onError
    )
    val confirmLabel = "Delete"
    Button(
        onClick = onDismissButtonClicked,
        colors = buttonColors,
        content = { Text(text = confirmLabel) }
    )
}

fun dismissAndCollapse(
    onDismiss: () -> Unit,
    isScrolledDown: (Boolean) -> Unit,
    collapsedState: MutableState<Boolean>
) {
    // The flag is cleared before the callbacks run, so the dialog closes even if onDismiss throws.
    setCollapsed(collapsedState, false)
    onDismiss.invoke()
    // AboutSheet passes onVisibleChange here, so false hides the sheet as well.
    isScrolledDown.invoke(false)
}
