package app.firebase.decoders

import ad.b_2
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * A thread-safe memoising resolver. Results are cached per (class, type arguments)
 * pair, and failures are cached as well.
 */
internal class TypeCache(
    private val compute: (KClass<*>, List<KType>) -> b_2<*>,
) : TypeResolver {
    /**
     * Keyed by the Java class, then by the type arguments wrapped in TypeKey, so each class and
     * argument list combination gets its own entry.
     */
    private val cache = ConcurrentHashMap<Class<*>, ConcurrentHashMap<List<TypeKey>, Result<b_2<*>>>>()

    override fun resolve(
        key: KClass<*>,
        types: List<KType>,
    ): Result<b_2<*>> {
        val perType = cache.getOrPut(key.java) { ConcurrentHashMap() }
        val result =
            perType.getOrPut(types.map { TypeKey(it) }) {
                // Failures are stored too, so a failing compute is not retried for the same key.
                // Under contention getOrPut may run compute more than once, but only one result is
                // kept.
                runCatching { compute(key, types) }
            }
        return result
    }
}
