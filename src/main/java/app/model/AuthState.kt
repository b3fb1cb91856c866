/*
 * Two values; persisted by name, so renaming either breaks stored state.
 */
package app.model

/**
 * The stored sign-in state; its constant names are what UserPreferences persists.
 */
enum class AuthState {
    Authenticated,
    UnAuthenticated,
}
