package app.features.list

import Gc.e0_2
import J.k_2
import kotlinx.coroutines.withContext
import logging.Logger
import memory.MemoryReleaser

internal class VisibleItemLogger() {
    suspend fun runVisibleCheck(lastItem: k_2?) {

        // A null item or key gives the text "null", which parses to null and counts as 0, so it
        // also releases memory.
        val indexValue = lastItem?.key.toString().toIntOrNull()
        // Every 15th visible item index (or a key that is not a number) releases memory in the background
        if ((indexValue ?: 0) % 15 == 0) {
            Logger.debug("Visible Item Index: ${lastItem?.key.toString()}")
            withContext(e0_2.b()) { MemoryReleaser.release() }
            Logger.info("Memory Released")
        }
    }
}
