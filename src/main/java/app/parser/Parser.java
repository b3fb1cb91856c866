/*
 * Declares parsing a character sequence from a start position on behalf of a receiver.
 */
package app.parser;

public interface Parser {
    Object parse(Object receiver, CharSequence source, int position);
}
