/*
 * Content carries the loaded value, Error may carry a null message, and Loading carries nothing.
 */
package app.billing

/** Load state of a fetched list (the sparks sheet's products). */
sealed interface DataState<out T> {
    data object Loading : DataState<Nothing>

    data class Error(val message: String?) : DataState<Nothing>

    data class Content<T>(val data: T) : DataState<T>
}
