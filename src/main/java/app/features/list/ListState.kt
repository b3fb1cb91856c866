/*
 * Holds the immutable state of a wallpaper list screen, starting out loading, unauthorized and not
 * searchable.
 */
package app.features.list

import app.generation.LockState
import app.model.WallpaperDomain

/**
 * By default, wallpapers holds one empty list under key 0, and categoriesOrCollections holds the
 * single entry "All" at index 0.
 */
data class ListState(
    val isAuthorized: Boolean = false,
    val sparks: Int? = null,
    val title: String = "Wallpaper",
    val isLoading: Boolean = true,
    val categoriesOrCollections: List<String> = listOf("All"),
    val wallpapers: Map<Int, List<WallpaperDomain>> = mapOf(0 to emptyList()),
    val isLiveWallpaperUnlocked: LockState = LockState.Unknown,
    val isSearchable: Boolean = false,
)
