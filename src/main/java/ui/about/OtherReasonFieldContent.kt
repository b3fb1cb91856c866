/*
 * Shows an optional single-line field for free-text report details and writes every keystroke
 * straight into a MutableState owned by the caller. The field is composed only when the passed
 * reason is exactly the string "Other", so it depends on that list entry being spelled the same
 * way. For null or any other reason nothing is drawn.
 */
package ui.about

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Shows a single-line text field for the details when the "Other" reason is selected. **/
class OtherReasonFieldContent(private val details : MutableState<String>) {
    @Composable
    fun Content(reason : String?){
        // Hiding the field leaves details.value as it is, so text typed earlier is still held
        // after another reason is chosen.
        if(reason == "Other")
        {
            OutlinedTextField(value = details.value,
                              onValueChange = { updateDetails(details, it) },
                              placeholder = { Text("Please describe the reason") },
                              singleLine = true,
                              maxLines = 1,
                              shape = MaterialTheme.shapes.medium,
                              colors = OutlinedTextFieldDefaults.colors(
                                  focusedBorderColor = AppTheme.colors.primary,
                                  unfocusedBorderColor = AppTheme.colors.onSurface.copy(alpha = 0.6f),
                                  focusedLabelColor = AppTheme.colors.primary,
                                  unfocusedLabelColor = AppTheme.colors.onSurface.copy(alpha = 0.6f)))
        }
    }

    private fun updateDetails(details: MutableState<String>, it: String) {
        details.value = it
    }
}
