/*
 * Filters emitted values and forwards only multiples of three downstream.
 */
package app.preview

import kotlinx.coroutines.flow.FlowCollector

class EveryThirdCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Negative multiples such as -6 also pass.
        if (value % 3 == 0) {
            collector.emit(value)
        }
    }
}
