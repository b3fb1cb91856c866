/*
 * Single read call taking a target char array, an offset and a length.
 */
package app.collections2;

public interface CharReader {

    int read(char c[], int off, int len);
}
