package ui.about

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import logging.Logger
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.impl.extensions.fresh

/**
 * Calls [fresh] on this store and hands any failure to [onFailure] instead of throwing it.
 */
suspend fun <Key : Any, Output : Any> Store<Key, Output>.refreshStoreSafely(
    state: Key,
    onFailure: (Throwable) -> Unit = { Logger.error(it) { "Error refreshing store" } },
) {
    // The default handler only logs, so callers carry on after a failed refresh.
    runCatching { fresh(state) }.onFailure(onFailure)
    // A cancelled caller stops here instead of carrying on.
    currentCoroutineContext().ensureActive()
}
