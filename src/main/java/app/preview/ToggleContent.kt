/*
 * Renders a switch bound to switchState and sends each toggle to the component through
 * onSwitchChanged. The switch holds no state of its own, so it shows a new position only when
 * switchState changes.
 */
package app.preview

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/** The "Fit Device" switch of the full preview (ImagePreviewScreen). */
class ToggleContent(
    private val component: WallpaperPreviewComponent,
    private val switchState: State<Boolean>
) {

    @Composable
    operator fun invoke() {
        val checked = switchState.value
        // Keyed on component, so the same callback is reused across recompositions.
        val onCheckedChangeAction = remember(component) { { value: Boolean -> onSwitchChanged(component, value) } }
        Switch(checked, onCheckedChangeAction)
    }

    companion object {
        fun onSwitchChanged(component: WallpaperPreviewComponent, checked: Boolean) {
            component.setSwitchChecked(checked)
        }
    }
}
