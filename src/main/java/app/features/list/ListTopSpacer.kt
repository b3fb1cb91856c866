package app.features.list

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class ListTopSpacer(private val insets: PaddingValues) {
    @Composable
    fun drawTopSpacer(item: LazyGridItemScope) {
        // This is the grid version of the list header spacer. Its height is the top padding from
        // insets.calculateTopPadding().
        Spacer(modifier = Modifier.padding(top = insets.calculateTopPadding()))
    }
}
