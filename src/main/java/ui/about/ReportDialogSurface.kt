/*
 * Wraps the report form in a medium-shaped surface with 1dp tonal elevation and the theme's
 * surface color. Every argument passes through unchanged to ReportDialogColumn.
 */
package ui.about

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import network.request.ReportRequest

class ReportDialogSurface(private val reasons : List<String>, private val reason : MutableState<String?>, private val details : MutableState<String>, private val onDismissRequest : () -> Unit, private val submitReportFor: (ReportRequest) -> Unit,
                                                                                    private val messageHost : MessageHost) {
    @Composable fun Content() {
        // contentColor takes LocalContentColor.current, which ReportDialog sets to onSurface. Text
        // and icons inside therefore draw in that color rather than one derived from the surface
        // color.
        Surface(modifier = Modifier, shape = MaterialTheme.shapes.medium, color = AppTheme.colors.surface, contentColor = LocalContentColor.current, tonalElevation = 1.dp)
        {ReportDialogColumn(reasons, reason, details, onDismissRequest, submitReportFor, messageHost).Content()}
    }
}
