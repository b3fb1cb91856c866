/*
 * A suspend function that returns at once and does nothing.
 */
package home

suspend fun emptySuspendAction() {}
