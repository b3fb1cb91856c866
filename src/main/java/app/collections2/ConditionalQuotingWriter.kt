package app.collections2

class ConditionalQuotingWriter(
    writer: ValueWriter, val quoteStrings: Boolean
) : TokenWriter(writer) {
    /**
     * When quoteStrings is false, the value goes to write, as writeString does.
     */
    override fun writeQuotedString(value: String) {
        if (quoteStrings) {
            super.writeQuotedString(value)
        } else {
            super.writeString(value)
        }
    }
}
