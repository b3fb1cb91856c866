package app.features.list

import androidx.compose.foundation.layout.PaddingValues as M_2
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class ListHeaderSpacer(private val insets: M_2) {
    @Composable
    fun drawSpacer(item: LazyItemScope) {
        // Only top padding is set, so the spacer is exactly as tall as insets.c().
        Spacer(modifier = Modifier.padding(top = insets.calculateTopPadding()))
    }
}
