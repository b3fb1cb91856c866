/*
 * Draws the offer line of a slide-in notice, filling the "{price}" placeholder in
 * appState.offerString with the price of the lifetime subscription package. Once offerings have
 * loaded, the price is substituted into the text. Until then the placeholder is dropped, and a
 * shimmering pill sits beside the text where the price would go.
 */
package app.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import subscription.SubscriptionPeriod
import app.subscription.OfferingsState
import app.model.AppState
import io.github.fornewid.placeholder.foundation.PlaceholderHighlight
import io.github.fornewid.placeholder.foundation.placeholder
import io.github.fornewid.placeholder.foundation.shimmer
import platform.SystemInfo
import ui.about.AppTheme

class SlideNotificationContent(private val offeringsState: OfferingsState, private val appState: AppState, private val systemInfo: SystemInfo) {
    @Composable
    fun ColumnScope.drawContent() {
        if (offeringsState is OfferingsState.Loaded) {
            // Only the first package whose period is Lifetime is used. If none exists, nothing is
            // drawn at all, even though offerings have loaded.
            val lifetimePackage = offeringsState.subscriptionPackages.firstOrNull { it.period == SubscriptionPeriod.Lifetime }
            if (lifetimePackage != null) {
                // A null offerString becomes empty. With a price of "$9.99", "Own it for {price}"
                // becomes "Own it for $9.99".
                val originalString = appState.offerString.orEmpty().replace("{price}", lifetimePackage.price)

                Text(text = originalString, color = AppTheme.colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
            }
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Trimming happens before the placeholder is removed, so only the outer whitespace
                // goes. "Own it for {price}" becomes "Own it for " with its trailing space kept.
                val originalString = appState.offerString.orEmpty().trim().replace("{price}", "")
                Text(text = originalString, color = AppTheme.colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
                // In this branch offeringsState is never Loaded. The placeholder's visible flag is
                // therefore always true, and this 50 by 20 dp pill always shimmers.
                val boxModifier = Modifier.width(50.dp).height(20.dp)
                // Pill that shimmers while the offerings are still loading
                Spacer(
                    modifier = boxModifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(AppTheme.colors.primary.copy(alpha = 0.8f))
                        .placeholder(
                            visible = offeringsState !is OfferingsState.Loaded,
                            color = AppTheme.colors.primary.copy(alpha = 0.1f),
                            highlight = PlaceholderHighlight.shimmer(highlightColor = AppTheme.colors.primary.copy(alpha = 0.4f))
                        )
                )
            }
        }
    }
}
