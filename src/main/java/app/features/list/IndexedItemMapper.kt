/*
 * Adapts transform into an index function, passing both the index and items[index].
 */
package app.features.list

import app.model.WallpaperDomain

internal class IndexedItemMapper(
    private val transform: (Int, WallpaperDomain?) -> Any,
    private val items: List<WallpaperDomain>
) : (Int) -> Any {
    override fun invoke(i: Int) = transform(i, items[i])
}
