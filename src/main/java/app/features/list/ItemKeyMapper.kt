/*
 * Turns a lazy list index into a key by applying transform to items[index].
 */
package app.features.list

import app.model.WallpaperDomain

internal class ItemKeyMapper(
    private val transform: (WallpaperDomain?) -> Any,
    private val items: List<WallpaperDomain>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        transform(items[index])
}
