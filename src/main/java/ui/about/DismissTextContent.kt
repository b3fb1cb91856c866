/*
 * Draws the Dismiss text button of the account-deletion dialog. A click only clears the shared
 * flag: no callback runs and the sheet stays open.
 */
package ui.about

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
fun DeleteAccountDismissButton(deleteConfirmState: MutableState<Boolean>) {
    val textButtonClickActions = { clearFlag(deleteConfirmState = deleteConfirmState) }
    // The secondary theme color keeps this button visually weaker than the error-colored Delete
    // button beside it.
    val textButtonColors = ButtonDefaults.textButtonColors(contentColor = AppTheme.colors.secondary)
    val cancelLabel = "Dismiss"
    TextButton(
        onClick = textButtonClickActions,
        colors = textButtonColors,
        content = { Text(text = cancelLabel,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.labelMedium
        ) }
    )
}

/**
 * A private wrapper, so clearing the flag is the only thing the button's click can do.
 */
private fun clearFlag(deleteConfirmState: MutableState<Boolean>) {
    setShown(deleteConfirmState, false)
}
