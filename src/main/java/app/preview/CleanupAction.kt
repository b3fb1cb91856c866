package app.preview

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * Each emitted value runs one full cleanup; the value itself is only logged.
 */
object CleanupAction : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        cleanup(value)
    }

    suspend fun cleanup(i: Int) {
        Logger.log("Cleaning $i")
        // The cleanup runs on the default dispatcher, and emit suspends until it finishes.
        withContext(Dispatchers.Default) {
            System.gc()
        }
    }
}
