/*
 * Maps an index to transform(items[index]), and that result is allowed to be null.
 */
package app.features.list

import app.model.WallpaperDomain

class ItemTypeMapper(
    private val transform: (WallpaperDomain?) -> Any?,
    private val items: List<WallpaperDomain>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        transform(items[index])
}
