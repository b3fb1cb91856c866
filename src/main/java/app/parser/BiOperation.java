/*
 * Declares a named operation that combines two untyped arguments into one result.
 */
package app.parser;

public interface BiOperation {
    String getName();

    Object apply(Object arg1, Object arg2);
}
