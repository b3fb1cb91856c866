/*
 * Lays out a row of four icon buttons, one per apply target, and turns a tap into an apply
 * request. Each button pairs an icon with the WallpaperTarget at the same index. A tap hides the
 * options, then passes the wallpaper's id and url, the target and the switch's value to
 * component.applyImage. The switch is read at tap time through isSwitchChecked, so the request
 * carries whatever the switch shows at that moment.
 */
package app.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.WallpaperDomain
import app.resources.icons.Res
import app.resources.icons.ic_home_outline
import app.resources.icons.ic_lock
import app.resources.icons.ic_original_image
import app.resources.icons.ic_device
import ui.about.WallpaperTarget

class ImageCardContent(
    private val component: WallpaperPreviewComponent,
    private val domain: WallpaperDomain,
    private val switchState: State<Boolean>
) {

    @Composable
    operator fun ColumnScope.invoke() {
        // One value serves as both the row's padding and the gap between buttons, 8 dp each.
        val spacing = 8f
        Row(
            modifier = Modifier.padding(spacing.dp),
            horizontalArrangement = Arrangement.spacedBy(spacing.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icons are paired with WallpaperTarget.entries by index, so this list must follow the
            // enum's order. A list longer than the enum throws IndexOutOfBoundsException.
            listOf(
                Res.drawable.ic_home_outline,
                Res.drawable.ic_lock,
                Res.drawable.ic_device,
                Res.drawable.ic_original_image
            ).forEachIndexed { index, icon ->
                val target = WallpaperTarget.entries[index]
                IconButton(onClick = { onTargetSelected(component, domain, target, switchState) }) {
                    ApplyTargetIcon(icon)()
                }
            }
        }
    }

    companion object {
        /**
         * Options are hidden before the apply call, so they are already closed if applyImage
         * throws or takes long.
         */
        fun onTargetSelected(
            component: WallpaperPreviewComponent,
            domain: WallpaperDomain,
            target: WallpaperTarget,
            switchState: State<Boolean>
        ) {
            component.setOptionsVisible(false)
            val url = domain.url
            val checked = isSwitchChecked(switchState)
            component.applyImage(domain.id, url, target, checked)
        }
    }
}

fun isSwitchChecked(switchState: State<Boolean>): Boolean = switchState.value
