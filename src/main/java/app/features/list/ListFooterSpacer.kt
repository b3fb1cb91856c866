package app.features.list

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ListFooterSpacer(private val insets: PaddingValues) {

    @Composable
    fun drawFooterSpacer(item: LazyItemScope) {
        // Adds a fixed 16 dp to insets.calculateBottomPadding(); for example, 24 dp of insets gives 40 dp of bottom
        // space.
        Spacer(modifier = Modifier.padding(bottom = insets.calculateBottomPadding() + 16.dp))
    }
}
