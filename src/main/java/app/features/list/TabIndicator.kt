/*
 * Draws the tab row's underline in the theme's primary color, placed under the pager's current
 * page.
 */
package app.features.list

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ui.about.AppTheme

public class TabIndicator(private val pager: PagerState) {
    @Composable
    public fun content(tabPositions: List<TabPosition>) {
        // tabPositions must hold an entry for currentPage, or indexing throws.
        TabRowDefaults.SecondaryIndicator(
            modifier = with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions[pager.currentPage]) },
            color = AppTheme.colors.primary
        )
    }
}
