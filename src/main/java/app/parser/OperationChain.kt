/*
 * Pairs two operation lists; toString joins operations with commas, then followedBy with
 * semicolons inside parentheses.
 */
package app.parser

class OperationChain(
    val operations: List<*>,
    val followedBy: List<*>
) {
    override fun toString(): String =
        operations.joinToString(", ") +
                "(" +
                followedBy.joinToString(";") +
                ")"
}
