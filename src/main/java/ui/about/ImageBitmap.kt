/*
 * Converts a Coil image into a Compose ImageBitmap by turning it into an Android drawable with the
 * context's resources and then rasterising that drawable.
 */
package ui.about

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import coil3.Image
import coil3.asDrawable

/**
 * The bitmap size comes from the drawable's intrinsic size.
 */
fun Image.toImageBitmap(context: Context): ImageBitmap {
    return asDrawable(context.resources)
        .toBitmap()
        .asImageBitmap()
}
