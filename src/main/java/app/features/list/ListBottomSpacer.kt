package app.features.list

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ListBottomSpacer(private val insets: PaddingValues) {
    @Composable
    fun drawBottomSpacer(item: LazyGridItemScope) {
        // This is the grid version of the footer gap: insets.calculateBottomPadding() plus 16 dp, so zero insets still
        // leave 16 dp.
        Spacer(modifier = Modifier.padding(bottom = insets.calculateBottomPadding() + 16.dp))
    }
}
