/*
 * Any graph implementing this exposes one cache that child graphs may read.
 */
package app.cache

/**
 * A dependency graph whose scoped instances live in [dependencies]; the activity graph reads its parent's cache,
 * so both graphs share the app's singletons.
 */
interface ComponentProvider {
    val dependencies: NullSafeCache
}
