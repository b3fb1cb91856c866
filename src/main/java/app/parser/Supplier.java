/*
 * Declares a no-argument source of an untyped value.
 */
package app.parser;

public interface Supplier {

    Object get();
}
