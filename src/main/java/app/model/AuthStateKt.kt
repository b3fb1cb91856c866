/*
 * Reports true only for AuthState.Authenticated and false for every other state.
 */
package app.model

fun AuthState.isAuthenticated() = when (this) {
    AuthState.Authenticated,
    -> true

    else -> false
}
