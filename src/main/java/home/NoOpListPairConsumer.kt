/*
 * Accepts two NavItem lists, ignores both and returns Unit.
 */
package home

internal class NoOpListPairConsumer : (List<NavItem>, List<NavItem>) -> Unit {
    override fun invoke(p1: List<NavItem>, p2: List<NavItem>) = Unit
}
