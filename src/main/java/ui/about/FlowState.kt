package ui.about

import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * Collects this flow into a [Value] starting at [initialValue]. Collection runs in a new scope
 * while [lifecycle] is started and that scope is cancelled when it stops.
 */
fun <T : Any> Flow<T>.collectFlowAsState(
    initialValue: T,
    lifecycle: Lifecycle,
    context: CoroutineContext,
): Value<T> {
    // State keeps the last collected value while stopped and until the next start emits.
    val state = MutableValue(initialValue)
    var scope: CoroutineScope? = null

    lifecycle.subscribe(
        onStart = {
            scope = CoroutineScope(context).also { s ->
                s.launch { collect { state.value = it } }
            }
        },
        onStop = {
            scope?.let { it.cancel() }
            scope = null
        },
    )

    return state
}

/** StateFlow overload seeded with its current [StateFlow.value]. */
fun <T : Any> StateFlow<T>.collectStateFlow(
    lifecycle: Lifecycle,
    context: CoroutineContext = Dispatchers.Main.immediate,
): Value<T> = collectFlowAsState(initialValue = value, lifecycle, context)
