/*
 * Platform hooks used by the preview. applyWallpaper reports its outcome in a Result<Boolean>,
 * while downloadAndSave reports only through its callbacks.
 */
package app.preview

import ui.about.WallpaperTarget

/** What the image preview needs from the platform: apply, save to the gallery, ask for a review. */
interface ImagePreviewPlatform {
    suspend fun applyWallpaper(url: String, target: WallpaperTarget, lockScreen: Boolean): Result<Boolean>
    suspend fun downloadAndSave(url: String, onError: (String) -> Unit, onSuccess: (String) -> Unit)
    fun requestStoragePermission()
}
