/*
 * Holds a shared Android Context and notifies listeners: a new listener gets any current context
 * at once, setContext notifies all listeners, and clearContext notifies none.
 */
package app.context

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

class ContextProvider {

    @Volatile
    @JvmField
    var context: Context? = null

    @JvmField
    val listeners = CopyOnWriteArraySet<ContextListener>()

    fun addListener(listener: ContextListener) {
        context?.let(listener::onContextChanged)
        listeners += listener
    }

    fun clearContext() {
        context = null
    }

    fun setContext(context: Context) {
        this.context = context
        listeners.forEach { it.onContextChanged(context) }
    }
}
