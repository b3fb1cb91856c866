/*
 * Draws the subscription paywall in Compose. PayWallScreen collects the purchase state and spark
 * balance from its PaywallComponent and uses that one purchase state in several places: the
 * back-key handler, the Back button and a keyed effect that closes the screen or opens an error
 * guide. Plan and feature content is drawn by PayWallContent, which gets the offerings, the shared
 * selected-plan state and the coroutine scope. The smaller composables are building blocks.
 * PricingFeatureRow draws one checked feature, TierCard stacks feature rows with dividers, and
 * SelectableRow draws one plan card with an optional sale badge.
 */
package app.paywall

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.billing.LocalPurchaseManager
import app.billing.LocalSubscriptionManager
import app.billing.PurchaseManager
import app.generation.ErrorDialogType
import app.generation.LoadState
import logging.Logger
import app.preview.BackHandler
import app.subscription.OfferingsState
import app.model.PaywallFeature
import subscription.PaywallPackage
import platform.LocalLinkHandler
import app.resources.icons.Res
import app.resources.icons.ic_check
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import ui.about.AppTheme
import ui.about.LocalHostProvider
import ui.about.PurchaseErrorGuideDialog
import ui.about.glowBorder

private fun purchase(productId: String, scope: CoroutineScope, purchaseManager: PurchaseManager) {
    scope.launch {
        purchaseManager.purchase(productId)
    }
}

/**
 * Draws an icon and title row, and under it an optional indented subtitle. The content colour
 * given here is provided to both rows. It is also the base of the default subtitle colour, which
 * is that colour at 70% alpha.
 */
@Composable
fun PricingFeatureRow(
    title: String,
    subtitleColor: Color = LocalContentColor.current.copy(alpha = 0.7f),
    modifier: Modifier = Modifier,
    contentColor: Color = LocalContentColor.current,
    subtitle: String? = null,
    fontWeight: FontWeight = FontWeight.SemiBold,
    icon: DrawableResource = Res.drawable.ic_check,
) {
    // Overrides LocalContentColor for everything inside, so the icon and title pick up the
    // caller's colour unless they set their own.
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        Column(
            Modifier
                .fillMaxWidth()
                .then(modifier)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The tint is always the theme primary colour, so the icon stays primary-coloured
                // whatever contentColor is passed.
                Icon(
                    painter = painterResource(icon),
                    contentDescription = "Check",
                    modifier = Modifier.size(18.dp),
                    tint = AppTheme.colors.primary,
                )
                Column(Modifier.fillMaxWidth()) {
                    Text(title, fontSize = 16.sp, fontWeight = fontWeight)
                }
            }
        }
        // When subtitle is null, no second row is composed and the feature takes only the icon
        // row's height.
        subtitle?.let {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Indents the subtitle so it lines up under the title, past the icon.
                Spacer(Modifier.size(14.dp))
                Text(
                    it,
                    color = subtitleColor,
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                )
            }
        }
    }
}

/**
 * Draws one tappable plan card with its title, price, optional description and optional sale
 * badge. Tapping anywhere on the card calls onClick. The caller owns the selection and passes it
 * in as selected.
 */
@Composable
internal fun SelectableRow(
    plan: PaywallPackage,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The same shape is used for the clip, the border and the card, so the ripple and the border
    // follow the card's rounded corners.
    val shape = MaterialTheme.shapes.extraLarge

    // The clip comes before clickable so the touch ripple is cut to the rounded shape. The
    // caller's modifier is chained last, after the built-in clip, click and border.
    Card(
        modifier = Modifier
            .clip(shape)
            .clickable(onClick = onClick)
            .glowBorder(
                shape,
                AppTheme.colors.border,
                10.dp,
                2.dp,
                if (selected) AppTheme.colors.primary else null,
            )
            .then(modifier),
        shape = shape,
        colors = CardDefaults.cardColors(
            containerColor = Color.White,
            contentColor = AppTheme.colors.textPrimary,
        ),
    ) {
        Column(
            modifier = Modifier.height(IntrinsicSize.Min),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(plan.title, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Spacer(modifier = Modifier.height(10.dp))
            // The weighted spacer takes any height beyond the fixed 10dp gap. It pushes the price
            // block down when the card is stretched taller than its content.
            Spacer(modifier = Modifier.weight(1f))
            Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text(plan.price, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                plan.productDescription?.let { Text(it, fontSize = 12.sp) }
                // A badge appears only when metadata is present and onSale is true.
                // heavyGeneration then picks primary colours, and otherwise secondary ones.
                plan.metadata?.let { badge ->
                    if (badge.onSale) {
                        val badgeBackground =
                            if (badge.heavyGeneration) AppTheme.colors.primary else AppTheme.colors.textSecondary
                        val badgeTextColor =
                            if (badge.heavyGeneration) AppTheme.colors.onPrimary else AppTheme.colors.textPrimary
                        Box(
                            Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(badgeBackground)
                        ) {
                            Text(
                                badge.offerText,
                                modifier = Modifier.padding(10.dp),
                                color = badgeTextColor,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Light,
                                style = LocalTextStyle.current.copy(lineHeight = TextUnit.Unspecified),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a list of features in one card, with a check icon on each. A divider is drawn between
 * neighbouring rows but not after the last one. For three features, dividers follow index 0 and
 * index 1. An empty list gives an empty card.
 */
@Composable
private fun TierCard(
    features: ImmutableList<PaywallFeature>,
    modifier: Modifier = Modifier,
) {
    Box(Modifier.wrapContentSize()) {
        Card(
            modifier = Modifier
                .wrapContentSize()
                .padding(10.dp)
                .then(modifier),
            shape = MaterialTheme.shapes.large,
            colors = CardDefaults.cardColors(
                containerColor = Color.White,
                contentColor = AppTheme.colors.textPrimary,
            ),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                features.forEachIndexed { index, tier ->
                    PricingFeatureRow(
                        title = tier.title,
                        subtitle = tier.description,
                        icon = Res.drawable.ic_check,
                    )

                    if (index != features.size - 1) {
                        Divider(color = AppTheme.colors.textSecondary.copy(alpha = 0.7f))
                    }
                }
            }
        }
    }
}

/**
 * Hosts the paywall. It guards back navigation while a purchase is loading, shows a "still
 * processing" dialog and an error guide, and closes itself after a successful purchase. The
 * offerings are passed on to PayWallContent, with an empty package list unless payWallDataState is
 * Loaded.
 */
@Composable
fun PayWallScreen(
    updateSparkPurchaseSheetVisibility: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PaywallComponent,
    restorePurchase: () -> Unit,
    payWallDataState: OfferingsState,
    restorePurchaseState: LoadState,
    onBackPressed: () -> Unit,
    onSuccessBackPress: () -> Unit
) {

    val host = LocalHostProvider.current
    val purchaseManager = LocalPurchaseManager.current
    val coroutineScope = rememberCoroutineScope()
    val subscriptionManager = LocalSubscriptionManager.current
    val purchaseState by viewModel.state.collectAsState()
    // Holds which error guide to show. ErrorDialogTypeConverter lets the value go through
    // rememberSaveable, so an open guide comes back after recreation. ErrorDialogType.None means
    // no guide is shown.
    var pendingPurchaseFlow by rememberSaveable(stateSaver = ErrorDialogTypeConverter) {
        mutableStateOf<ErrorDialogType>(ErrorDialogType.None)
    }
    // Set only by the Back button while a purchase is loading. It is cleared only through the
    // dialog's onDismissRequest, because neither dialog button resets it.
    var showPurchaseDialog by rememberSaveable { mutableStateOf(false) }
    // The MutableState itself is passed to PayWallContent, so that code can read and change the
    // choice. The plan id "prime_lifetime" is preselected until then.
    val selectedPlan = rememberSaveable { mutableStateOf("prime_lifetime") }
    val sparkBalance by viewModel.sparkBalance.collectAsState()

    // Back navigation is held back while a purchase is still running.
    BackHandler(
        viewModel.backHandler,
        purchaseState is LoadState.Loading,
    ) {
        // The snackbar is shown only when host.isVisible() returns false. Otherwise the back press
        // is only logged.
        if (!host.isVisible()) {
            host.showMessage(
                message = "Please wait for the purchase to complete",
                withDismissAction = true,
                duration = SnackbarDuration.Short,
            )
        } else {
            Logger.d { "isShowing: ${host.isVisible()}" }
        }
    }

    if (showPurchaseDialog) {
        AlertDialog(
            onDismissRequest = { showPurchaseDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        coroutineScope.launch { subscriptionManager.openSubscriptionSettings() }
                    },
                ) {
                    Text("Manage subscription")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        coroutineScope.launch { purchaseManager.restorePurchases() }
                    },
                ) {
                    Text("Restore")
                }
            },
            text = { Text("Your purchase is still being processed.") },
        )
    }

    // Keyed on purchaseState, so each new state cancels the previous run and starts over. If the
    // state changes during the 800ms wait, onSuccessBackPress is never called.
    LaunchedEffect(purchaseState) {
        when (val state = purchaseState) {
            is LoadState.Success -> {
                delay(800)
                onSuccessBackPress()
            }

            is LoadState.Error -> state.dialog?.let {
                // The error's dialog type is copied into local saveable state before the view
                // model is reset. This way the guide stays open even after the error state is
                // cleared. An Error that has no dialog is ignored.
                pendingPurchaseFlow = it.type
                viewModel.resetState()
            }

            else -> Unit
        }
    }

    // Always composed. What it shows depends on pendingPurchaseFlow, and dismissing it sets the
    // type back to None.
    PurchaseErrorGuideDialog(
        errorDialogType = pendingPurchaseFlow,
        restorePurchaseState = restorePurchaseState,
        onRestoreClick = restorePurchase,
        onDismissRequest = { pendingPurchaseFlow = ErrorDialogType.None },
    )

    CompositionLocalProvider(LocalContentColor provides AppTheme.colors.textPrimary) {
        Scaffold(
            modifier = modifier.fillMaxSize(),
            topBar = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // While a purchase is loading, Back opens the processing dialog instead of
                    // leaving. Once the state is anything else, it calls onBackPressed.
                    TextButton(
                        onClick = {
                            if (purchaseState is LoadState.Loading) {
                                showPurchaseDialog = true
                            } else {
                                onBackPressed()
                            }
                        },
                    ) {
                        Text("Back")
                    }
                    Spacer(Modifier.weight(1f))
                    // The balance button appears only when sparkBalance is non-null. Tapping it
                    // asks the caller to show the spark purchase sheet.
                    sparkBalance?.let { balance ->
                        TextButton(onClick = { updateSparkPurchaseSheetVisibility(true) }) {
                            Text(balance.toString())
                        }
                    }
                }
            },
            containerColor = Color.Black,
        ) { innerPadding ->
            PayWallContent(
                payWallDataState,
                (payWallDataState as? OfferingsState.Loaded)?.subscriptionPackages.orEmpty(),
                selectedPlan,
                viewModel,
                coroutineScope,
                viewModel.state.collectAsState(),
                LocalLinkHandler.current,
                restorePurchase,
            )(innerPadding)
        }
    }
}
