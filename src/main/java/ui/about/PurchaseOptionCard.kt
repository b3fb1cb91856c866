/*
 * Shows a card of purchasable spark packages, driven by two inputs: the fetch result for the
 * package list and the load state of a purchase. The list result picks the body: an error line, a
 * spinner, or one button per package. The purchase state is passed unchanged to every button. It
 * also gates clicks through notifySelection, which hands the chosen package's identifier to
 * onSelect.
 */
package ui.about

import app.billing.DataState
import subscription.PaywallPackage
import app.generation.LoadState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PurchaseOptionCard(
    option: DataState<List<PaywallPackage>>,
    state: LoadState,
    onSelect: (String) -> Unit
) {

    // The card's own container color is transparent, so its fill comes from the container
    // modifier, which gets the same medium shape and the surface color at 1 dp elevation. The clip
    // comes first, so everything the later modifiers draw is cut to that shape.
    Card(
        modifier = Modifier
            .clip(MaterialTheme.shapes.medium)
            .container(
                MaterialTheme.shapes.medium,
                MaterialTheme.colorScheme.surfaceColorAtElevation(1.dp),
                4.dp
            ),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent,
            contentColor = contentColorFor(MaterialTheme.colorScheme.surface)
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally

        ) {

            // Long titles wrap up to six lines and are then cut with an ellipsis.
            Text(
                text = "Purchase set of sparks",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(horizontal = 10.dp),
                color = LocalContentColor.current,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 6
            )

            Spacer(modifier = Modifier.height(8.dp))
            // Only the list result decides this branch; the purchase state affects just the
            // buttons inside the Content case.
            when (option) {


                is DataState.Error -> {
                    Text(
                        text = "Could not fetch details, Try again later!",
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    )
                }

                DataState.Loading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = AppTheme.colors.progress
                    )
                }

                is DataState.Content -> {
                    // The lambda's option shadows the DataState parameter and is one PaywallPackage.
                    option.data.forEachIndexed { index, option ->

                        if (index != 0) {
                            // Gaps go only between buttons, not before the first: three packages
                            // give two 10 dp spacers, and an empty list shows just the title.
                            Spacer(modifier = Modifier.height(10.dp))
                        }

                        // Every button receives the same purchase state, so a purchase running for
                        // one package is passed to all of them. The click goes through
                        // notifySelection rather than straight to onSelect.
                        ElevatedStateButton(
                            state = state,
                            onClick = {
                                notifySelection(state, onSelect, option)
                            },
                            modifier = Modifier.fillMaxWidth(),
                            containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(2.dp),
                        ) { buttonState ->
                            SparkButtonContent(
                                product = option,
                                state = buttonState
                            )
                        }
                    }
                }
            }
        }
    }
}



/**
 * Forwards a click only while no purchase is active. With state None or Error, the package's data
 * identifier goes to onSelect, so a failed purchase can be retried; clicks during Loading or
 * Success are dropped.
 */
private fun notifySelection(
    state: LoadState,
    onSelect: (String) -> Unit,
    option: PaywallPackage
) {
    if (state is LoadState.None || state is LoadState.Error) {
        onSelect(option.data.identifier)
    }
}
