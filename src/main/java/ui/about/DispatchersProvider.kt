/*
 * Supplies the main and IO dispatchers behind an interface, so components receive them as an
 * argument; the default returns Dispatchers.Main and Dispatchers.IO.
 */
package ui.about

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The coroutine dispatchers the app's components run on, handed in by the dependency graph. */
interface DispatchersProvider {
    val main: CoroutineDispatcher
    val io: CoroutineDispatcher
}

class DefaultDispatchersProvider : DispatchersProvider {
    override val main: CoroutineDispatcher = Dispatchers.Main
    override val io: CoroutineDispatcher = Dispatchers.IO
}
