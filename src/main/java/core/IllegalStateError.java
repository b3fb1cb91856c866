/*
 * Unchecked exception that carries only a message, passed straight to RuntimeException.
 */
package core;

public final class IllegalStateError extends RuntimeException {
    public IllegalStateError(String message) {
        super(message);
    }
}
