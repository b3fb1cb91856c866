/*
 * Bumps the user's download counter for one wallpaper type through userDataSource alone, with no
 * error handling.
 */
package app.core

import app.model.WallpaperType

class IncrementDownloadCount(
    private val repository: AppRepository,
    private val type: WallpaperType
) {
    /**
     * Any failure from userDataSource reaches the caller.
     */
    suspend operator fun invoke() {
        repository.userDataSource.incrementDownloadCount(type)
    }
}
