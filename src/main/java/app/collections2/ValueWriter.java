package app.collections2;

public interface ValueWriter {

    void writeChar(char value);

    void writeString(String value);

    void writeLong(long value);

    /**
     * Keys have their own call apart from writeString, so implementations can treat keys and
     * string values differently.
     */
    void writeKey(String value);
}
