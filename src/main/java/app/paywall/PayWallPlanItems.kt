/*
 * Small render holders for the paywall; each is built with its data and draws it when its render
 * method is called. When RegularPlansRow and PurchaseButtonLabel are given the same
 * MutableState<String>, that state holds the selected package identifier. A tap in the row writes
 * it, and because both read selected.value while composing, the label recomposes along with the
 * row.
 */
package app.paywall

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import subscription.PaywallPackage

/** The header's row of offer tags: one chip per plan that is on sale. */
internal class PayWallTagsItem(private val list: List<PaywallPackage>) {
    @Composable
    fun renderTags() {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Plans with null metadata or onSale false draw nothing. The chip's onClick is empty,
            // so it only displays "<title> <offerText>".
            list.forEach { plan ->
                plan.metadata?.takeIf { it.onSale }?.let { AssistChip(onClick = {}, label = { Text("${plan.title} ${it.offerText}") }) }
            }
        }
    }
}

/** The recurring plans side by side (the caller's row scrolls them); choosing one selects it. */
internal class RegularPlansRow(
    private val plans: List<PaywallPackage>,
    private val selected: MutableState<String>,
    private val scope: CoroutineScope,
    private val scrollState: ScrollState,
) {
    @Composable
    fun renderPlans() {
        // A plan is highlighted when its package identifier equals the stored selection, so an
        // empty or unknown selection highlights none.
        plans.forEach { plan ->
            SelectableRow(plan, plan.data.identifier == selected.value, Modifier.padding(4.dp)) {
                // The identifier is stored rather than the plan, so a new plans list with the same
                // package keeps the selection.
                selected.value = plan.data.identifier
            }
        }
    }
}

/** The purchase button's label for the selected plan. */
internal class PurchaseButtonLabel(private val selected: MutableState<String>) {
    @Composable
    fun renderPurchaseLabel() {
        // Looks for "lifetime" anywhere in the identifier. "pro_lifetime" shows Unlock Lifetime,
        // while "annual" or an empty selection shows Subscribe.
        Text(if (selected.value.contains("lifetime")) "Unlock Lifetime" else "Subscribe")
    }
}
