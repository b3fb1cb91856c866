/*
 * Two stages; since they are stored by name, renaming one breaks stored values.
 */
package app.model

/**
 * A wallpaper's trending stage as the backend names it; None when it has none. Stored by [name].
 */
enum class TrendingStage {
    None,
    Trending,
}
