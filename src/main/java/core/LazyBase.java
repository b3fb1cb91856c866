/*
 * Adds lazyOf, which wraps an existing value in an already-initialized InitializedLazy.
 */
package core;

public abstract class LazyBase extends LazySupport {
    public static Lazy lazyOf(Object value) {
        return new InitializedLazy(value);
    }
}
