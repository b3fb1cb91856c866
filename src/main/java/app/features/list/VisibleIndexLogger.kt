/*
 * Logs the keys of some visible list items and calls releaseMemory for them on
 * Dispatchers.Default.
 */
package app.features.list

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.foundation.lazy.LazyListItemInfo
import ui.about.releaseMemory
import logging.Logger

public class VisibleIndexLogger {

    public suspend fun logItem(item: LazyListItemInfo?) {
        val indexString = item?.key.toString()
        // A null item gives the key text "null", which parses to 0 and so triggers a release; key
        // 30 releases, key 31 does not.
        val index = indexString.toIntOrNull() ?: 0

        // Every 15th visible item (and any item without a numeric key) frees memory
        if (index % 15 == 0) {
            Logger.info("Visible Item Index: $indexString")

            withContext(Dispatchers.Default) {
                releaseMemory()
            }

            Logger.debug("Memory Released")
        }
    }
}
