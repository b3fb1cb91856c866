/*
 * A Lazy whose value is fixed at construction, so it always reports itself initialized and returns
 * that value. toString uses String.valueOf, so a null value prints as "null".
 */
package core;

import java.io.Serializable;

public final class InitializedLazy implements Lazy, Serializable {
    public final Object value;

    public InitializedLazy(Object value) {
        this.value = value;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
