/*
 * Renders an icon-only back button that forwards each click to the component's onBackPressed; the
 * arrow mirrors in right-to-left layouts and has no content description.
 */
package app.features.list

import androidx.compose.runtime.Composable
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack

public class BackButton(
    private val component: WallpaperListComponent
) {
    @Composable
    public fun content() {
        IconButton(onClick = component::onBackPressed) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null
            )
        }
    }
}
