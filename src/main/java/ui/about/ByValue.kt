package ui.about

/**
 * Ordering and ties follow value's own compareTo: negative, zero or positive.
 */
fun FlagState.compareByValue(other: FlagState): Int {
    return value.compareTo(other.value)
}
