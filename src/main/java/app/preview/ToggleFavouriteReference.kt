/*
 * Adapts the component's toggleFavourite into a (WallpaperDomain) -> Unit callback bound to one
 * receiver.
 */
package app.preview

import app.model.WallpaperDomain

class ToggleFavouriteReference(private val receiver: WallpaperPreviewComponent) :
    (WallpaperDomain) -> Unit {
    override fun invoke(p1: WallpaperDomain) = receiver.toggleFavourite(p1)
}
