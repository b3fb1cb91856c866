/*
 * Parses a span of input as an integer only when its length fits the optional minimum and maximum
 * bounds, checking length before trying to read the number. A matching number is negated when the
 * parser is built as negative, then passed with the setter to assignField.
 */
package app.parser

/**
 * Like [NumberParser], but only parses inputs whose length lies between [minLength] and [maxLength]
 */
class SizedNumberParser(
    val minLength: Int?,
    val maxLength: Int?,
    private val setter: BiOperation,
    name: String,
    private val negative: Boolean
) : NumberParser(name = name, main = minLength.takeIf { it == maxLength }) {
    init {
        value?.let {
            require(it in 1..9) {
                "Invalid length for field $name: $it"
            }
        }
    }

    override fun parse(target: Any?, input: CharSequence, start: Int, end: Int): ParseResult? =
        when {
            // Length is end minus start; with bounds 2..4, a span from 3 to 8 has length 5 and
            // yields TooLong(4).
            maxLength != null && end - start > maxLength -> ParseResult.TooLong(maxLength)
            minLength != null && end - start < minLength -> ParseResult.TooShort(minLength)
            else -> {
                val number = input.parseIntOrNull(start, end)
                if (number == null) {
                    ParseResult.NoMatch
                } else {
                    assignField(setter, target, if (negative) -number else number)
                }
            }
        }
}
