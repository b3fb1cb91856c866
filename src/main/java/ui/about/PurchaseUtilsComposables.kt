/*
 * Supplies the fixed labels, warning icon and status message for a purchase-restore screen. Each
 * piece is a small object whose render function draws it, paired with a property that holds the
 * same content as a composable lambda. Callers can hand those lambdas straight to slot parameters
 * without writing a wrapper. Only the status text changes with state; every other piece shows a
 * constant string or icon.
 */
package ui.about

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.generation.LoadState
import androidx.compose.material.icons.filled.Warning

object PurchaseUtilsComposables {
    object PurchaseStatusText {
        @Composable
        fun render(loadState: LoadState) {
            // This when is used as a value and has no else branch, so these four cases must cover
            // every LoadState; adding a state breaks compilation until it gets a label.
            val text = when (loadState) {
                LoadState.None -> "Restore Purchase"
                LoadState.Loading -> "Please Wait..."
                is LoadState.Error -> "Something went wrong, Retry"
                is LoadState.Success -> "Purchases Synced Successfully"
            }
            Text(text)
        }
    }
    val purchaseStatusLambda = @Composable { loadState: LoadState -> PurchaseStatusText.render(loadState) }
    object EmailUsButtonLabel {
        @Composable
        fun render(scope: RowScope) {
            Text("Email us")
        }
    }
    val emailUsLambda = @Composable { scope: RowScope -> EmailUsButtonLabel.render(scope) }
    object PurchaseIconContent {
        @Composable
        fun render() {
            // A null content description means accessibility services treat the icon as
            // decorative.
            Icon(Icons.Default.Warning, null)
        }
    }
    val purchaseIconLambda = @Composable { PurchaseIconContent.render() }
    object UncommonErrorText {
        @Composable
        fun render() {
            Text("You've stumbled upon a really uncommon error")
        }
    }
    val uncommonErrorLambda = @Composable { UncommonErrorText.render() }
    object GotItButtonLabel {
        @Composable
        fun render(scope: RowScope) {
            Text("Got It")
        }
    }
    val gotItLambda = @Composable { scope: RowScope -> GotItButtonLabel.render(scope) }
    object UncommonErrorDetailText {
        @Composable
        fun render() {
            // Shows the same sentence as UncommonErrorText.
            Text("You've stumbled upon a really uncommon error")
        }
    }
    val uncommonErrorDetailLambda = @Composable { UncommonErrorDetailText.render() }
    object LogInAgainText {
        @Composable
        fun render() {
            Text("Please log out and log in again & retry the purchase!")
        }
    }
    val logInAgainLambda = @Composable { LogInAgainText.render() }
}
