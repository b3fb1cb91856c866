/*
 * Declares an unchecked exception subclass with no added members or constructors.
 */
package core;

public class RuntimeError extends RuntimeException {
}
