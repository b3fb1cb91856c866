/*
 * A suspending callback that logs the first visible index and stores the list item just before it
 * as the selected variant.
 */
package app.preview

import androidx.compose.runtime.IntState
import androidx.compose.runtime.MutableState
import app.model.WallpaperDomain
import logging.Logger

class VisibleItemLogger(
    private val list: List<WallpaperDomain>,
    private val firstVisibleIndex: IntState,
    private val selectedVariant: MutableState<WallpaperDomain?>
) : suspend (Int) -> Unit {
    override suspend fun invoke(index: Int) {
        Logger.log("⬇️ First visible item index ${firstVisibleIndex.intValue}")
        // The lookup is offset by one, so index 3 selects list[2], while index 0 looks up -1,
        // where getOrNull returns null and clears the selection.
        val item = list.getOrNull(firstVisibleIndex.intValue - 1)
        selectedVariant.value = item
        val selected = selectedVariant.value
        Logger.log("Variant Item ${selected?.number}")
    }

}
