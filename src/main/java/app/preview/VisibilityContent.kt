/*
 * Wraps the apply-target row in a rounded card that is drawn inside an AnimatedVisibility scope.
 * The card's background is the theme card colour at 70% opacity. Its outline is a 1 dp border at
 * 40% of onSurface. The row comes from a new ImageCardContent built from the same component,
 * domain and switch state.
 */
package app.preview

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.WallpaperDomain
import ui.about.AppTheme

/** The card of apply targets shown above the buttons in the full preview (ImagePreviewScreen). */
class VisibilityContent(
    private val component: WallpaperPreviewComponent,
    private val domain: WallpaperDomain,
    private val switchState: State<Boolean>
) {

    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        val theme = AppTheme
        val cardColors = CardDefaults.cardColors(
            containerColor = theme.colors.cardBackground.copy(alpha = 0.7f),
            contentColor = theme.colors.content,
        )
        val borderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
        val cornerRadius = 24f
        // The border modifier and the card shape share the 24 dp radius, so the outline follows
        // the card's corners, and changing one radius without the other would misalign them.
        Card(
            modifier = Modifier.border(1.dp, borderColor, RoundedCornerShape(cornerRadius.dp)),
            shape = RoundedCornerShape(cornerRadius.dp),
            colors = cardColors,
        ) {
            with(ImageCardContent(component, domain, switchState)) { invoke() }
        }
    }
}
