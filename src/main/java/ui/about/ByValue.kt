/*
 * Orders two CounterDigit instances by comparing their value properties with compareTo.
 */
package ui.about

fun CounterDigit.compareByValue(other: CounterDigit): Int {
    return value.compareTo(other.value)
}
