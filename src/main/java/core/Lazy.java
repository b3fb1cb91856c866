/*
 * Declares a value holder that can report whether its value has been computed.
 */
package core;

public interface Lazy {
    boolean isInitialized();

    Object getValue();
}
