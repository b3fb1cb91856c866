/*
 * A single shared function object that returns null for any argument.
 */
package app.features.list

internal object NullVoidFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
