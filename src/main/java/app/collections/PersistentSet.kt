/*
 * A mutable set whose elements are stored as the keys of a PersistentHashMap, with add, remove,
 * contains, size and iteration all passed straight to that map. The bulk operations addAll,
 * removeAll and retainAll first call checkIsMutable on the map, then use AbstractMutableSet's
 * element-by-element loops. build freezes the map and returns this set, or the shared EMPTY set
 * when it holds nothing.
 */
package app.collections

import java.io.Serializable

class PersistentSet<E>(private val backing: PersistentHashMap<E>) : AbstractMutableSet<E>(), Serializable {
    companion object {
        val EMPTY: PersistentSet<Nothing> = PersistentSet(PersistentHashMap.Empty)
    }

    constructor() : this(PersistentHashMap<E>())

    override val size: Int
        get() = backing.size

    override fun add(element: E): Boolean {
        // An element counts as added only when addKey returns zero or more.
        return backing.addKey(element) >= 0
    }

    override fun addAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    // Freezes the backing map; an empty result is replaced by the shared empty set.
    fun build(): Set<E> {
        backing.build()
        return if (size > 0) this else PersistentSet.EMPTY
    }

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: E): Boolean {
        return backing.containsKey(element)
    }

    override fun isEmpty(): Boolean {
        return backing.isEmpty()
    }

    override fun iterator(): MutableIterator<E> {
        return backing.keysIterator()
    }

    override fun remove(element: E): Boolean {
        return backing.removeKey(element)
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
}
