package app.preview

import Gc.e0_2
import common.performCleanup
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
        // The cleanup runs under the context from e0_2.b(), and emit suspends until it finishes.
        withContext(e0_2.b()) {
            performCleanup()
        }
    }
}
