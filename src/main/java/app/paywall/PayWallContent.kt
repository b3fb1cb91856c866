/*
 * Renders a paywall screen from an offerings state and lets the user pick and buy a subscription
 * plan. PayWallContent is built with the state, a MutableState holding the selected plan
 * identifier, a purchase component, a coroutine scope and callbacks, and its invoke is then called
 * with the surrounding padding. On error it shows a message; when loaded it shows a header list
 * above a bottom panel where tapping a plan row writes its identifier into the shared state, and
 * the buy button reads that identifier back to find the plan to purchase. The click handlers go
 * through the private helpers in the companion object.
 */
package app.paywall

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.generation.LoadState
import app.subscription.OfferingsState
import subscription.PaywallPackage
import platform.LinkHandler
import ui.about.AppTheme
import ui.about.ElevatedStateButton
import ui.about.openUrl
import ui.about.AutoSizeText
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

/**
 * stringValueOf is the one selection shared by the plan rows, the renewal note, the button label
 * and the purchase lookup. list only feeds the header tags and the spinner check, while the
 * selectable rows come from state.
 */
class PayWallContent(
    private val state: OfferingsState,
    private val list: List<PaywallPackage>,
    private val stringValueOf: MutableState<String>,
    private val component: PaywallComponent,
    private val scope: CoroutineScope,
    private val purchaseState: State<LoadState>,
    private val linkHandler: LinkHandler,
    private val restoreValue: () -> Unit,
) {
    
    companion object {
        /**
         * Selection is stored by identifier rather than by object, so the buy button can match it
         * against a fresh plan list.
         */
        private fun selectPlan(option: PaywallPackage, prefKey: MutableState<String>) {
            prefKey.value = option.data.identifier
        }
        
        private fun purchaseSelected(state: OfferingsState, prefKey: MutableState<String>, component: PaywallComponent) {
            // Only the buy button in the Loaded branch calls this, and it passes the same state
            // that branch matched, so the cast holds for that call.
            val plans = (state as OfferingsState.Loaded).subscriptionPackages
            val selectedId = prefKey.value
            // If no plan carries the stored identifier, find returns null and no purchase starts.
            // If several plans share it, the first one wins.
            plans.find { it.data.identifier == selectedId }?.let { option ->
                option.data.let(component::purchase)
            }
        }
        
        private fun LazyListScope.buildPlanList(list: List<PaywallPackage>) {
            // The header appears in the order of these item calls: title, a spacer, a larger
            // spacer, then the tags.
            item(content = PayWallLambdas.primeTitleLambda)
            item(content = PayWallLambdas.spacerLambda)
            item(content = PayWallLambdas.largeSpacerLambda)
            
            item {
                // The tags item receives the whole list passed to the constructor, not the loaded
                // plans.
                PayWallTagsItem(list).renderTags()
            }
        }
        
        private fun openPrivacyPolicy(scope: CoroutineScope, linkHandler: LinkHandler) {
            // The link opens through openUrl using the caller's scope and link handler, so no
            // scope of its own is needed here.
            openUrl("https://links.example/policy", scope, linkHandler)
        }
        
        private fun runRestore(restoreValue: () -> Unit) {
            restoreValue()
        }
        
        private fun openTerms(scope: CoroutineScope, linkHandler: LinkHandler) {
            openUrl("https://links.example/terms", scope, linkHandler)
        }
    }
    
    /**
     * The opt-in is required for FlowRow. Because invoke is an operator, a PayWallContent instance
     * can be called like a composable function, taking the screen's padding.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(
        it: PaddingValues,
    ) {
        // Bottom inset is left out here; the link row below pads for the navigation bar itself
        Column(
            Modifier
                .fillMaxSize()
                .padding(
                    top = it.calculateTopPadding(),
                    start = it.calculateStartPadding(LocalLayoutDirection.current),
                    end = it.calculateEndPadding(LocalLayoutDirection.current),
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            when (state) {
                is OfferingsState.Error -> {
                    Text("Could not fetch details, Try again later!")
                }

                is OfferingsState.Loaded -> {

                    // When the state is Loaded but the list is empty, only a spinner is shown, so
                    // neither the plan rows nor the buy button appear until the list has items.
                    if (list.isEmpty()) {
                        CircularProgressIndicator(color = AppTheme.colors.outline)
                    } else {
                        // weight(1f) gives the header list all the height the bottom panel does
                        // not use, which keeps the panel at the bottom of the screen.
                        LazyColumn(
                            Modifier.weight(1f),
                            contentPadding = PaddingValues(horizontal = 16.dp),
                            verticalArrangement = Arrangement.SpaceAround,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            buildPlanList(list)
                        }
                        
                        val plans = state.subscriptionPackages
                        // Lifetime plans are shown on their own, the recurring ones in the row below
                        val (lifetimeList, regularList) = plans.partition {
                            // The match is a case-sensitive substring test. For example,
                            // "pro_lifetime" goes to lifetimeList and "pro_monthly" goes to
                            // regularList.
                            it.data.identifier.contains("lifetime")
                        }

                        // clip comes before background so the half-transparent fill gets the
                        // rounded top corners. animateContentSize eases height changes, such as
                        // the renewal note appearing or disappearing, over 500 ms.
                        Column(
                            modifier = Modifier
                                .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                                .background(AppTheme.colors.surface.copy(alpha = 0.5f))
                                .padding(horizontal = 16.dp)
                                .animateContentSize(tween(durationMillis = 500)),
                            verticalArrangement = Arrangement.spacedBy(5.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Spacer(Modifier.height(5.dp))

                            // Only the first lifetime plan gets a row. Any further lifetime plans
                            // are not shown. The row is marked selected when its identifier equals
                            // the stored selection.
                            lifetimeList.firstOrNull()?.let { highlightedPlanItem ->
                                val isSelected = highlightedPlanItem.data.identifier == stringValueOf.value

                                SelectableRow(
                                    plan = highlightedPlanItem,
                                    selected = isSelected,
                                    modifier = Modifier.fillMaxWidth(),
                                    onClick = { selectPlan(highlightedPlanItem, stringValueOf) },
                                )
                            }

                            // The scroll state is remembered outside the if, so it is created on
                            // every composition whatever regularList holds. It is shared by the
                            // FlowRow's horizontalScroll and RegularPlansRow, which therefore work
                            // with one scroll position.
                            val scrollState = rememberScrollState()
                            if (regularList.isNotEmpty()) {
                                // height(IntrinsicSize.Max) sizes the row to the tallest intrinsic
                                // height among its children.
                                FlowRow(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .horizontalScroll(scrollState)
                                        .height(IntrinsicSize.Max),
                                    horizontalArrangement = Arrangement.SpaceAround,
                                ) {
                                    RegularPlansRow(regularList, stringValueOf, scope, scrollState).renderPlans()
                                }
                            }

                            // Only shown while a recurring plan is selected
                            AnimatedVisibility(
                                visible = !stringValueOf.value.contains("lifetime"),
                                content = { PayWallLambdas.renewsNoteLambda(true) },
                            )

                            // Reading purchaseState.value during composition makes this part
                            // recompose whenever the purchase load state changes, so the button
                            // always reflects it.
                            val buttonState = purchaseState.value
                            
                            // The click handler looks up the plan by the identifier stored at the
                            // moment of the click, not by the one seen at composition.
                            ElevatedStateButton(
                                onClick = { purchaseSelected(state, stringValueOf, component) },
                                state = buttonState,
                                modifier = Modifier.fillMaxWidth(),
                                containerColor = AppTheme.colors.outline.copy(alpha = 0.8f),
                                contentColor = AppTheme.colors.background,
                                content = {
                                    PurchaseButtonLabel(stringValueOf).renderPurchaseLabel()
                                }
                            )

                            // SpaceBetween places the three links at the two edges and the middle.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .navigationBarsPadding(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // clip comes before clickable so the press ripple follows the
                                // small shape. padding comes after clickable, so the padded area
                                // is part of the touch target.
                                AutoSizeText(
                                    text = "Privacy Policy",
                                    modifier = Modifier
                                        .clip(MaterialTheme.shapes.small)
                                        .clickable { openPrivacyPolicy(scope, linkHandler) }
                                        .padding(6.dp),
                                    color = AppTheme.colors.onBackground.copy(alpha = 0.6f),
                                    fontWeight = FontWeight.Medium,
                                    style = LocalTextStyle.current.copy(fontSize = 12.sp),
                                )

                                // Restore only forwards to the restoreValue callback and uses
                                // neither the scope nor the link handler.
                                AutoSizeText(
                                    text = "Restore Purchase",
                                    modifier = Modifier
                                        .clip(MaterialTheme.shapes.small)
                                        .clickable { runRestore(restoreValue) }
                                        .padding(6.dp),
                                    color = AppTheme.colors.onBackground.copy(alpha = 0.6f),
                                    fontWeight = FontWeight.Medium,
                                    style = LocalTextStyle.current.copy(fontSize = 12.sp),
                                )

                                // Same pattern as the privacy link, but it goes through openTerms.
                                AutoSizeText(
                                    text = "Terms of Service",
                                    modifier = Modifier
                                        .clip(MaterialTheme.shapes.small)
                                        .clickable { openTerms(scope, linkHandler) }
                                        .padding(6.dp),
                                    color = AppTheme.colors.onBackground.copy(alpha = 0.6f),
                                    fontWeight = FontWeight.Medium,
                                    style = LocalTextStyle.current.copy(fontSize = 12.sp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
