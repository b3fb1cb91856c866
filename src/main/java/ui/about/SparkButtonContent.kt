/*
 * Chooses the label inside a package's buy button from the purchase load state: a success message
 * with a check icon, the error's message, a small spinner, or the idle buy text.
 */
package ui.about

import subscription.PaywallPackage
import app.generation.LoadState
import app.paywall.sanitizeTitle
import app.resources.icons.Res
import app.resources.icons.ic_check
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource

@Composable
fun SparkButtonContent(
    product: PaywallPackage,
    state: LoadState
) {
    when (state) {
        is LoadState.Success -> {
            Text("Purchase Successful!")
            Icon(
                painter = painterResource(Res.drawable.ic_check),
                contentDescription = "Done",
                modifier = Modifier.padding(start = 5.dp)
            )
        }

        is LoadState.Error -> {
            // An Error shows only its message, with no product name or price.
            Text(state.message)
        }

        LoadState.Loading -> {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = AppTheme.colors.progress,
                strokeWidth = 2.dp
            )
        }

        LoadState.None -> {
            // Only the idle state shows product details; the title passes through sanitizeTitle
            // before display, while the price is shown as given.
            Text("Buy ${product.title.sanitizeTitle()} for ${product.price}")
        }
    }
}
