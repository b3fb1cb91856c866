/*
 * Shows a promotional offer as a clickable card whose caller-supplied content is stacked in a
 * centred column.
 */
package ui.about

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A tappable card that carries an offer. */
@Composable
fun PromotionBanner(modifier: Modifier = Modifier, onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The click handler is put on the card's modifier, so the whole card, padding included, reacts
    // to taps.
    Card(modifier = modifier.clickable(onClick = onClick), colors = CardDefaults.cardColors(containerColor = AppTheme.colors.cardBackground)) {
        // In order, the arguments are 10 dp padding, vertical Arrangement.Center, horizontal
        // Alignment.CenterHorizontally, and then the content.
        Column(Modifier.padding(10.dp), Arrangement.Center, Alignment.CenterHorizontally, content)
    }
}
