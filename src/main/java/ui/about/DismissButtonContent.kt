/*
 * Draws the destructive Delete button of the account-deletion dialog in the theme's error colors.
 * A click runs deleteAndClose, which hides the dialog, calls the deletion callback and then
 * reports the sheet as hidden.
 */
package ui.about

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun DeleteAccountConfirmButton(
    deleteConfirmState: MutableState<Boolean>,
    onDeleteAccount: () -> Unit,
    onVisibleChange: (Boolean) -> Unit
) {
    val onDeleteClick = {
        deleteAndClose(onDeleteAccount = onDeleteAccount, onVisibleChange = onVisibleChange, deleteConfirmState = deleteConfirmState)
    }
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.error,
        contentColor = MaterialTheme.colorScheme.onError
    )
    val confirmLabel = "Delete"
    Button(
        onClick = onDeleteClick,
        colors = buttonColors,
        content = { Text(text = confirmLabel) }
    )
}

fun deleteAndClose(
    onDeleteAccount: () -> Unit,
    onVisibleChange: (Boolean) -> Unit,
    deleteConfirmState: MutableState<Boolean>
) {
    // The flag is cleared before the callbacks run, so the dialog closes even if onDeleteAccount throws.
    setShown(deleteConfirmState, false)
    onDeleteAccount.invoke()
    // Runs only after onDeleteAccount returns, so the caller learns the sheet is closing after the
    // deletion callback has been made.
    onVisibleChange.invoke(false)
}
