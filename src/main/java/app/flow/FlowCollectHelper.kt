package app.flow

import Ed.l_2
import Ed.o_2
import Ed.p_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

/**
 * Streams the request for [action] from [store], skips the responses that
 * [FilteringCollector] drops and returns the data of the first one left.
 */
suspend fun runCollecting(store: l_2, action: Any): Any? {
    val res = store.b(o_2.c(action))
    val flow = object : Flow<Any> {
        override suspend fun collect(collector: FlowCollector<Any>) {
            res.collect(FilteringCollector(collector))
        }
    }
    // first() cancels collection at the first response that passes; if none does it throws
    // NoSuchElementException, and a non-p_2 response fails the cast.
    return (flow.first() as p_2).d()
}

class FilteringCollector(private val collector: FlowCollector<Any>) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value !is p_2.c_2 && value !is p_2.d_2) {
            collector.emit(value)
        }
    }
}
