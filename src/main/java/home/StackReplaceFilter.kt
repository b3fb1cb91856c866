package home

/**
 * At most one entry of the item's class remains, always last.
 */
internal class StackReplaceFilter(private val item: NavItem) : (List<NavItem>) -> List<NavItem> {
    // Drops every entry of the same class as the item, then puts the item on top.
    override fun invoke(stack: List<NavItem>): List<NavItem> =
        stack.filterNot { it::class == item::class } + item
}
