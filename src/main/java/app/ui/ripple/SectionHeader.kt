/*
 * Lays out a section heading as one row: an optional icon, a bold title, then caller-supplied
 * actions, spaced 8dp apart and vertically centred.
 */
package app.ui.ripple

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ui.about.AppTheme

/** A section title with an optional leading icon and trailing actions. */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    icon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}
) = Row(modifier, Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
    icon?.invoke()
    // Weight 1f gives the title all the width the icon and actions leave, which pushes the actions
    // to the row's end.
    Text(title, Modifier.weight(1f), AppTheme.colors.textPrimary, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    actions()
}
