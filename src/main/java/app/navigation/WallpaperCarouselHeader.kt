/*
 * Lays out a feed section header as a Column with 16dp side padding: the SectionHeader title row
 * first, then the leading slot beneath it.
 */
package app.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.ripple.SectionHeader

/** A feed section's header: the section title row with [trailing] (Browse All) when [showButton], [leading] (its date) under it. */
@Composable
fun WallpaperCarouselHeader(
    title: String,
    modifier: Modifier = Modifier,
    showButton: Boolean = true,
    leading: @Composable () -> Unit = {},
    trailing: @Composable RowScope.() -> Unit = {},
) = Column(modifier.padding(horizontal = 16.dp)) {
    // trailing runs inside SectionHeader's row content. With showButton false that content draws
    // nothing.
    SectionHeader(title) { if (showButton) trailing() }
    leading()
}
