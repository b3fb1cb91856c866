/*
 * Supplies a "Sign in" button label, both as an object's render function and as a lambda for a
 * RowScope content slot.
 */
package ui.about

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object RemixSampleComposables {
    object SignInButtonLabel {
        @Composable
        fun render(scope: RowScope) {
            Text("Sign in")
        }
    }
    val signInButtonLambda = @Composable { scope: RowScope -> SignInButtonLabel.render(scope) }
}
