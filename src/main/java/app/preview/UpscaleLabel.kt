/*
 * Chooses the upscale button's label from the load state and from whether the image is already
 * upscaled.
 */
package app.preview

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.generation.LoadState
import app.resources.icons.Res
import app.resources.icons.ic_upscale
import org.jetbrains.compose.resources.painterResource
import ui.about.AutoSizeText

/** Label of the upscale button (ImagePreviewScreen). */
@Composable
fun UpscaleButtonContent(isUpscaled: Boolean, state: LoadState) {
    // Loading takes priority over isUpscaled, so while loading only the text shows, with no icon.
    if (state == LoadState.Loading) {
        AutoSizeText("Upscaling")
    } else {
        // An upscaled image shows the 20 dp icon alone. Otherwise the text comes first, with a 5
        // dp gap before the same icon.
        if (isUpscaled) {
            Icon(painterResource(Res.drawable.ic_upscale), null, Modifier.size(20.dp))
        } else {
            AutoSizeText("Upscale")
            Spacer(Modifier.width(5.dp))
            Icon(painterResource(Res.drawable.ic_upscale), null, Modifier.size(20.dp))
        }
    }
}
