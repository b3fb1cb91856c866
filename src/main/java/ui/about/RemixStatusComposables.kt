/*
 * Supplies "View" and "Retry" button labels, each as an object's render function plus a lambda
 * that fits a RowScope content slot.
 */
package ui.about

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object RemixStatusComposables {
    object ViewButtonLabel {
        @Composable
        fun render(scope: RowScope) {
            // The scope parameter is unused and only matches the slot's shape.
            Text("View")
        }
    }
    val viewButtonLambda = @Composable { scope: RowScope -> ViewButtonLabel.render(scope) }
    object RetryButtonLabel {
        @Composable
        fun render(scope: RowScope) {
            Text("Retry")
        }
    }
    val retryButtonLambda = @Composable { scope: RowScope -> RetryButtonLabel.render(scope) }
}
