package app.cache

import java.util.concurrent.ConcurrentHashMap

/**
 * A thread-safe cache that supports null values by wrapping them in a marker object.
 */
class NullSafeCache {
    /**
     * ConcurrentHashMap rejects null values, so null results are stored as the marker instead.
     */
    private val map = ConcurrentHashMap<String, Any>()


    private fun unwrapNull(value: Any): Any? = if (value === nullMarker()) null else value

    private fun nullMarker(): Any = NullMarker

    /**
     * Each key holds one kind of object, so the stored value is returned as the type its init gives.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, init: () -> T): T = getOrPut(key, init) as T

    fun getOrPut(key: String, init: () -> Any?): Any? {
        // Try reading first for best performance (lock-free)
        val value = map[key]
        // A hit, including a stored null marker, returns without locking and init is not called
        // again.
        if (value != null) return unwrapNull(value)

        // Synchronize using the map itself as the lock object
        synchronized(map) {
            // Double-check inside synchronized block
            var stored = map[key]
            // A second check under the lock means init runs at most once per key, because this is
            // the only place that writes.
            if (stored == null) {
                // Initialize value (can be null)
                val newValue = init()
                // Wrap if null, and store directly if not null
                stored = newValue ?: nullMarker()
                map[key] = stored
            }
            return unwrapNull(stored)
        }
    }
}

private object NullMarker
