package app.preview

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/** The "Fit Device" switch of the full preview (ImagePreviewScreen). */
@Composable
fun FitDeviceToggle(component: WallpaperPreviewComponent, switchState: State<Boolean>) {
    // The checked value is read on every pass. Only the callback is cached.
    val checked = switchState.value
    val onCheckedChangeAction = remember(component) { { value: Boolean -> onSwitchChanged(component, value) } }
    Switch(checked, onCheckedChangeAction)
}

fun onSwitchChanged(component: WallpaperPreviewComponent, checked: Boolean) {
    component.setSwitchChecked(checked)
}
