package app.collections2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MapFactory {

    /**
     * Returns a concurrent, thread-safe, mutable [Map] instance with [initialCapacity] for the elements.
     */
    public static final Map newConcurrentMap(int initialCapacity) {
        return new ConcurrentHashMap(initialCapacity);
    }
}
