package ui.about

/** One digit of the preview's rolling wallpaper number: the digit, the whole number and the digit's place. */
data class CounterDigit(val value: Char, val number: Int, val index: Int)
