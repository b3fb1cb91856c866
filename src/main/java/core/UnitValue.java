/*
 * Singleton value whose toString returns the fixed text kotlin.Unit.
 */
package core;

public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
