/*
 * Adapts the presenter's toggleFitWallpaper into a (Boolean) -> Unit callback, passing the flag
 * through unchanged.
 */
package app.ui

import app.rootnavigation.RootNavigationPresenter

class FitWallpaperToggle(
    private val receiver: RootNavigationPresenter
) : (Boolean) -> Unit {
    override fun invoke(fit: Boolean) {
        onFitWallpaperChanged(fit)
    }

    fun onFitWallpaperChanged(it: Boolean) {
        receiver.toggleFitWallpaper(it)
    }
}
