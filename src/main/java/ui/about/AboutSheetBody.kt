/*
 * Shows a switch whose checked state the caller holds and updates through the callback.
 */
package ui.about

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable

@Composable
fun AboutSheetBody(
    consentCheck: Boolean,
    onConsentCheckChange: (Boolean) -> Unit
) {
    Switch(checked = consentCheck, onCheckedChange = onConsentCheckChange)
}
