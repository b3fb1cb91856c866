package app.features.list

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class ListHeaderSpacer(private val insets: PaddingValues) {
    @Composable
    fun drawSpacer(item: LazyItemScope) {
        // Only top padding is set, so the spacer is exactly as tall as insets.calculateTopPadding().
        Spacer(modifier = Modifier.padding(top = insets.calculateTopPadding()))
    }
}
