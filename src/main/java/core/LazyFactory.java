/*
 * Public entry points for Lazy instances. lazy and lazyWithMode forward the initializer to
 * LazySupport, and lazyOf forwards to LazyBase for a ready value.
 */
package core;

import kotlin.jvm.functions.Function0;

public abstract class LazyFactory extends LazyBase {
    public static Lazy lazyWithMode(LazyMode mode, Function0 initializer) {
        return LazySupport.lazyWithMode(mode, initializer);
    }

    public static Lazy lazy(Function0 initializer) {
        return LazySupport.lazy(initializer);
    }

    public static Lazy lazyOf(Object value) {
        return LazyBase.lazyOf(value);
    }
}
