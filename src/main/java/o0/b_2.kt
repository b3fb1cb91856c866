/*
 * Supplies the list operations for b_2, where each change returns an e_2. Membership checks go
 * through indexOf, and addAll adds to d() and then returns build().
 */
package o0

import n0.e_2

internal abstract class b_2<E> : Yb.c_2<E>(), e_2<E> {

    override fun addAll(c: Collection<E>): e_2<E> = with(d()) {
        addAll(c)
        build()
    }

    override fun contains(element: E) = indexOf(element) != -1
    override fun containsAll(elements: Collection<E>) = elements.all(::contains)
    override fun iterator() = listIterator()
    override fun listIterator() = listIterator(0)
    override fun remove(element: E): e_2<E> {
        val index = indexOf(element)
        // A missing element returns this unchanged, and only the first index found is passed to q.
        return if (index != -1) {
            q(index)
        } else this
    }

    override fun removeAll(c: Collection<E>): e_2<E> = u { element -> c.contains(element) }
    override fun subList(fromIndex: Int, toIndex: Int): n0.c_2<E> = super<e_2>.subList(fromIndex, toIndex)
}
