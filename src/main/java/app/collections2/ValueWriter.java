package app.collections2;

public interface ValueWriter {

    void writeChar(char value);

    void writeQuoted(String value);

    void writeLong(long value);

    /**
     * Keys have their own call apart from writeQuoted, so implementations can treat keys and
     * string values differently.
     */
    void write(String value);
}
