/*
 * Opens the report dialog. It creates the saved reason and details state, reads the message host
 * from the composition, and hands all of it to ReportDialogSurface, which passes it on to
 * ReportDialogColumn.
 */
package ui.about

import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import network.request.ReportRequest

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportDialog(submitReportFor: (ReportRequest) -> Unit, modifier: Modifier = Modifier, onDismissRequest: () -> Unit) {
    // The host is read here because the submit click runs outside composition, where a
    // CompositionLocal cannot be read.
    val messageHost = LocalHostProvider.current
    val reasons = listOf("Explicit Content", "Violence", "Personal Data", "Harassment", "Other")
    // rememberSaveable keeps the choice and the typed text when the dialog is recreated. A null
    // value means no reason is selected yet.
    val reason = rememberSaveable { mutableStateOf<String?>(null) }
    val details = rememberSaveable { mutableStateOf("") }
    CompositionLocalProvider(LocalContentColor provides AppTheme.colors.onSurface) {
        BasicAlertDialog(onDismissRequest,
            modifier = modifier
        ) { ReportDialogSurface(reasons, reason, details, onDismissRequest, submitReportFor, messageHost).Content() }
    }
}
