/*
 * Declares a final class whose only member is its shared singleton instance.
 */
package core;

public final class EmptyHolder {
    public static final EmptyHolder INSTANCE = new EmptyHolder();
}
