package app.collections2

/**
 * Byte, Short and Int values are widened to Long before reaching writer. Double, Float and Boolean
 * values go through write as their toString text.
 */
open class TokenWriter(
    val writer: ValueWriter
) {
    var enabled = true

    /**
     * suspend and disable both only clear enabled, and enable is the only method here that sets it
     * again.
     */
    open fun suspend() {
        enabled = false
    }

    open fun writeByte(byte: Byte) {
        writer.writeLong(byte.toLong())
    }

    fun writeChar(char: Char) {
        writer.writeChar(char)
    }

    open fun writeDouble(double: Double) {
        writer.write(double.toString())
    }

    open fun writeFloat(float: Float) {
        writer.write(float.toString())
    }

    open fun writeInt(int: Int) {
        writer.writeLong(int.toLong())
    }

    open fun writeLong(long: Long) {
        writer.writeLong(long)
    }

    fun writeString(value: String) {
        writer.write(value)
    }

    open fun writeQuotedString(value: String) {
        writer.writeQuoted(value)
    }

    open fun writeShort(short: Short) {
        writer.writeLong(short.toLong())
    }

    open fun writeBoolean(boolean: Boolean) {
        writer.write(boolean.toString())
    }

    open fun flush() {
        // no-op
    }

    open fun enable() {
        this.enabled = true
    }

    open fun disable() {
        this.enabled = false
    }

    open fun close() {
    }
    
}
