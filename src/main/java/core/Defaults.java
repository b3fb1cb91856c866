/*
 * Singleton holder whose current() builds a new TrendingStage from fixed arguments on every call.
 */
package core;

public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();

    public static final TrendingStage current() {
        return new TrendingStage(2, 0, 20);
    }
}
