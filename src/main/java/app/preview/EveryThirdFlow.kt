/*
 * Wraps an upstream flow so that its collectors receive only multiples of three.
 */
package app.preview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EveryThirdFlow(
    private val upstream: Flow<Int>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect wraps its collector in a new filter.
        upstream.collect(EveryThirdCollector(collector))
    }
}
