/*
 * Builds the modal sheet through which sparks are bought: a header picked by the sheet type, the
 * purchase option card, and privacy, restore and terms links. The caller owns the purchase state
 * and supplies makePurchase, restorePurchase and resetState. The sheet forwards package selection
 * to makePurchase through PurchaseOptionCard and reacts to state changes. While a purchase is
 * Loading, the close button is disabled and sheet state changes are refused. Once the purchase
 * reaches Success, the sheet waits, dismisses itself and asks the caller to reset the state.
 */
package ui.about

import app.billing.DataState
import subscription.PaywallPackage as SparkProduct
import app.generation.LoadState
import platform.LinkHandler
import platform.LocalLinkHandler
import platform.LocalSystemInfo
import platform.PlatformType
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RenderSparkSheet(
    type: SparkSheetType,
    state: LoadState,
    resetState: () -> Unit,
    makePurchase: (String) -> Unit,
    restorePurchase: () -> Unit,
    paywallDataState: DataState<List<SparkProduct>>,
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit,
) {
    // Tied to this composition, so link-opening coroutines launched from click handlers are
    // cancelled when the sheet leaves composition.
    val scope = rememberCoroutineScope()
    val linkHandler = LocalLinkHandler.current

    // Close the sheet shortly after a successful purchase.
    LaunchedEffect(state) {
        // Keyed on state, the effect restarts on each change, so if state leaves Success during
        // the 800 ms delay, the old coroutine and its pending dismissal are cancelled. Dismissal
        // is requested first and resetState is called after it, so a reset never happens without
        // the dismiss call.
        if (state is LoadState.Success) {
            delay(800)
            onDismissRequest()
            resetState()
        }
    }

    // Returning false from confirmValueChange while Loading makes the sheet refuse value changes,
    // so the user cannot swipe it away mid-purchase; every other state allows them.
    BetterModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(
            confirmValueChange = {
                state !is LoadState.Loading
            }
        )
    ) {

        val info = LocalSystemInfo.current
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .wrapContentHeight()
                .padding(top = 20.dp, bottom = 12.dp, start = 24.dp, end = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Disabled under the same Loading rule as the sheet state, so neither swiping nor
                // this button closes the sheet mid-purchase.
                ColoredIconButton(
                    onClick = onDismissRequest,
                    enabled = state !is LoadState.Loading,
                    containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(2.dp)
                ) {
                    Icon(imageVector = Icons.Default.Close, contentDescription = null)
                }
            }

            Column(
                modifier = Modifier
                    .padding(top = 5.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The header pair comes from the sheet type. For Purchase, the subtitle also
                // depends on the platform: the Android text names generating as a spark use, while
                // the iOS text lists only remixing and upscaling.
                val (title, subtitle) = when (type) {
                    SparkSheetType.OutOfSparks ->
                        "Out Of Sparks!" to "Here's how you can continue to generate an amazing wallpaper:"

                    SparkSheetType.Purchase -> {
                        "Purchase set of sparks" to
                                when (info.type) {
                                    PlatformType.ANDROID ->
                                        "Spark is an in-app currency utilized for generating, remixing and upscaling a wallpaper."

                                    PlatformType.IOS ->
                                        "Spark is an in-app currency utilized for remixing and upscaling a wallpaper."
                                }
                    }

                    // A None type returns from the sheet's content lambda, which skips the header,
                    // the option card and the links. Column is inline, so this non-local return is
                    // allowed. Only the close-button row, already emitted, remains.
                    SparkSheetType.None -> return@BetterModalBottomSheet
                }

                Text(
                    text = title,
                    style = MaterialTheme.typography.titleLarge.copy(letterSpacing = 0.5.sp)
                )

                Text(
                    text = subtitle,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Selecting a package calls makePurchase with its identifier, subject to the
            // None-or-Error gate in the card.
            PurchaseOptionCard(
                option = paywallDataState,
                state = state,
                onSelect = makePurchase
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = "Privacy Policy",
                    modifier = Modifier
                        .clip(MaterialTheme.shapes.small)
                        .clickable {
                            openUrl("https://links.example/privacy-policy", scope, linkHandler)
                        }
                        .padding(6.dp),
                    color = AppTheme.colors.textSecondary.copy(alpha = 0.6f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )

                Text(
                    text = "Restore Purchase",
                    modifier = Modifier
                        .clip(MaterialTheme.shapes.small)
                        .clickable {
                            // Called without checking state, so a restore can be started in any
                            // purchase state.
                            restorePurchase()
                        }
                        .padding(6.dp),
                    color = AppTheme.colors.textSecondary.copy(alpha = 0.6f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )

                Text(
                    text = "Terms of Service",
                    modifier = Modifier
                        .clip(MaterialTheme.shapes.small)
                        .clickable {
                            openUrl("https://links.example/terms-of-service", scope, linkHandler)
                        }
                        .padding(6.dp),
                    color = AppTheme.colors.textSecondary.copy(alpha = 0.6f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}

/**
 * Runs link.open inside a coroutine on the given scope, so plain click handlers can open a URL.
 * The call returns at once without waiting for the open to finish.
 */
internal fun openUrl(url: String, scope: CoroutineScope, link: LinkHandler) {
    scope.launch {
        link.open(url)
    }
}
