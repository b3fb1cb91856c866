/*
 * Reads items[index], so a bad index still throws, then returns null.
 */
package app.features.list

import app.model.WallpaperDomain

internal class NullItemMapper(private val items: List<WallpaperDomain>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = run {
        items[index]
        null
    }
}
