/*
 * Static helpers that read a character range as a base-ten int, with or without an overflow guard,
 * and that wrap a two-argument operation's result. Digits are folded in from left to right,
 * multiplying the running total by ten each step. The last three methods only forward their
 * arguments.
 */
package app.parser;

import numbers.Digits;

public abstract class Parsing {

    /**
     * An empty or reversed range gives 0. If toDigit yields 4 and 2 for "42", the total is 4*10+2
     * = 42. Int arithmetic wraps on long input here; parseDigitsOrNull is the variant that checks
     * the sign.
     */
    public static final int parseDigits(CharSequence charSequence, int start, int end) {
        int poll = 0;
        if (start < end) {
            int value = Digits.toDigit(charSequence.charAt(start)) + (0 * 10);
            for (int index = start + 1; index < end; index++) {
                value = (value * 10) + Digits.toDigit(charSequence.charAt(index));
            }
            return value;
        }
        return poll;
    }

    // Returns null as soon as the accumulated value turns negative (overflow).
    public static final Integer parseDigitsOrNull(CharSequence charSequence, int start, int end) {
        int poll = 0;
        // An empty range yields 0 rather than null, so null always means a negative total.
        if (start < end) {
            int digit = poll + Digits.toDigit(charSequence.charAt(start));
            if (digit < 0) {
                return null;
            }
            for (int index = start + 1; index < end; index++) {
                digit = (digit * 10) + Digits.toDigit(charSequence.charAt(index));
                if (digit < 0) {
                    return null;
                }
            }
            return digit;
        }
        return poll;
    }

    public static final OperationResult applyOrNull(BiOperation biOperation, Object first, Object second) {
        // A null from the operation is passed on as null instead of being wrapped.
        Object result = biOperation.apply(first, second);
        if (result == null) {
            return null;
        }
        return new OperationResult.Value(result);
    }

    public static final int parseInt(CharSequence charSequence, int start, int end) {
        return parseDigits(charSequence, start, end);
    }

    public static final Integer parseIntOrNull(CharSequence charSequence, int start, int end) {
        return parseDigitsOrNull(charSequence, start, end);
    }

    public static final OperationResult applyOperation(BiOperation biOperation, Object count, Object line) {
        return applyOrNull(biOperation, count, line);
    }
}
