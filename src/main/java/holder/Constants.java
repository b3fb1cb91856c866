/*
 * Groups singleton marker types. EMPTY and empty() both hand out the one Empty.INSTANCE, while
 * Marker and Unit only expose their own instances.
 */
package holder;

public final class Constants {
    public static final Constants INSTANCE = new Constants();
    public static final Empty EMPTY = Empty.INSTANCE;

    public final Empty empty() {
        return EMPTY;
    }

    public static final class Empty {
        public static final Empty INSTANCE = new Empty();
    }

    public static final class Marker {
        public static final Marker INSTANCE = new Marker();
    }

    public static final class Unit {
        public static final Unit INSTANCE = new Unit();
    }
}
