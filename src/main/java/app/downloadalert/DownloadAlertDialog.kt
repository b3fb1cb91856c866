/*
 * Shows a usage reminder before a wallpaper download and reports the user's choice through the
 * caller's state callback. Dismissing sets NONE. Confirming sets ACKNOWLEDGED and then starts the
 * download.
 */
package app.downloadalert

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import ui.about.AppTheme

/**
 * The dialog has no visibility flag of its own, so the caller decides when to show it, presumably
 * from the state it receives through updateDownloadAlert.
 */
@Composable
fun DownloadAlertDialog(
    updateDownloadAlert: (DownloadAlertState) -> Unit,
    onDownloadClicked: () -> Unit
) {
    // The icon, title and text colors read LocalContentColor.current, so providing onSurface here
    // themes all three. The text uses it at 0.8 alpha.
    CompositionLocalProvider(LocalContentColor provides AppTheme.colors.onSurface) {
        // A back press or a tap outside the dialog counts as NONE rather than an acknowledgement,
        // so onDownloadClicked does not run.
        AlertDialog(
            onDismissRequest = {
                updateDownloadAlert(DownloadAlertState.NONE)
            },
            confirmButton = {
                Button(
                    onClick = {
                    updateDownloadAlert(DownloadAlertState.ACKNOWLEDGED)
                    onDownloadClicked()
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppTheme.colors.primary,
                        contentColor = AppTheme.colors.onPrimary
                    )
                ) {
                    // The click records ACKNOWLEDGED before calling onDownloadClicked.
                    Text("Acknowledged")
                }
            },
            icon = {
                Icon(
                    Icons.Default.Info,
                    contentDescription = null
                )},
            title = {
                Text("Usage Reminder")
            },
            text = {
                Text("Wallpapers are for personal use only. " +
                        "Please refrain from sharing on social media or other apps' communities.")
            },
            containerColor = AppTheme.colors.surface,
            iconContentColor = LocalContentColor.current,
            titleContentColor = LocalContentColor.current,
            textContentColor =  LocalContentColor.current.copy(alpha = 0.8f)
        )
    }
}
