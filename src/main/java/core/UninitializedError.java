/*
 * Declares a final unchecked exception with only the default constructor.
 */
package core;

public final class UninitializedError extends RuntimeException {
}
