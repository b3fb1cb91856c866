/*
 * Lays out the report form and turns the user's choices into a ReportRequest. Each radio row
 * writes its label into the shared reason state, and the crossfaded details field edits the shared
 * details state. Submit reads both, sends the request, shows a confirmation and then closes the
 * dialog. ReportDialog owns both states, so every rebuild of this class sees the same values.
 */
package ui.about

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import network.request.ReportRequest

class ReportDialogColumn(private val reasons : List<String>, private val reason : MutableState<String?>, private val details : MutableState<String>, private val onDismissRequest : () -> Unit, private val submitReportFor: (ReportRequest) -> Unit,
                            private val messageHost : MessageHost) {
    @Composable
    fun Content(){
        Column(modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start) {
            Text("Flag as inappropriate", style = MaterialTheme.typography.titleMedium)
            Text("Please select a reason for flagging this generation", Modifier, style = MaterialTheme.typography.bodyMedium)
            // selectableGroup marks the rows as one single-choice group for accessibility
            // services.
            Column(modifier = Modifier.selectableGroup()) {
                reasons.forEach { reason ->
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .clip(MaterialTheme.shapes.medium)
                        .selectable(selected = reason == this@ReportDialogColumn.reason.value,
                                    onClick = { updateReason(reason) },
                                    role = Role.RadioButton)
                        .padding(horizontal = 16.dp),
                        verticalAlignment = Alignment.CenterVertically) {

                        RadioButton(selected = reason == this@ReportDialogColumn.reason.value,
                                    onClick = null, // null recommended for accessibility with screen readers
                                    colors = RadioButtonDefaults.colors(selectedColor = AppTheme.colors.primary))

                        Text(text = reason, modifier = Modifier.padding(start = 16.dp), style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
            // Crossfade animates between the old and new selection. The details field is composed
            // only for "Other", so it fades in when that row is picked and fades out when another
            // row is picked.
            Crossfade(targetState = this@ReportDialogColumn.reason.value) { selected ->
                OtherReasonFieldContent(details).Content(selected)
            }
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically) {
                TextButton(onDismissRequest,
                    colors = ButtonDefaults.textButtonColors(contentColor = AppTheme.colors.primary))
                {Text("Cancel")}
                Spacer(Modifier.width(5.dp))
                Button(
                    onClick = { submitObjection(submitReportFor, messageHost, onDismissRequest, this@ReportDialogColumn.reason, this@ReportDialogColumn.details) },
                    enabled = if(this@ReportDialogColumn.reason.value == "Other") details.value.length > 0 else this@ReportDialogColumn.reason.value != null,
                    colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.onPrimary, contentColor = AppTheme.colors.primary)) {
                    Text("Submit")
                }
            }
        }
    }

    /**
     * Writes the tapped label into the hoisted state, which recomposes both the radio rows and the
     * Crossfade.
     */
    private fun updateReason(reason: String) {
        this.reason.value = reason
    }

    private fun submitObjection(submitReportFor: (ReportRequest) -> Unit,messageHost : MessageHost,
                                onDismissRequest: () -> Unit, reason: MutableState<String?>, details: MutableState<String>) {
        // requireNotNull throws IllegalArgumentException on a null reason, and the enabled rule on
        // Submit keeps a click from reaching that case. Details are sent as typed, including any
        // text left over from an earlier "Other" choice.
        submitReportFor.invoke(ReportRequest(requireNotNull(reason.value), details.value))
        messageHost.showMessageWithDefaults("Objection Submitted.")
        // Closing comes last, so the request and the confirmation are issued before the dialog is
        // removed.
        onDismissRequest()
    }
}
