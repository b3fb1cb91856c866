/*
 * Holds one drawable and draws it as a 24dp Icon when the instance is called. Callers can keep an
 * instance and invoke it inside composable content.
 */
package app.preview

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Fixed 24dp icon whose null description marks it as decorative for accessibility services.
 */
class ApplyTargetIcon(private val icon: DrawableResource) {
    /**
     * operator invoke allows calling the instance as icon() in a composable scope.
     */
    @Composable
    operator fun invoke() {
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
}
