/*
 * Picks the app-bar title for a list page from its wallpaper type and renders it with
 * AutoSizeText. It reads the shared list state only for Series and the platform type only for
 * Desktop.
 */
package app.features.list

import platform.PlatformType
import platform.SystemInfo
import app.model.WallpaperType
import androidx.compose.runtime.State
import androidx.compose.runtime.Composable
import ui.about.AutoSizeText

/**
 * Title shown in the top app bar for the current [pageType].
 */
public class ListTitle(
    private val pageType: WallpaperType,
    private val systemInfo: SystemInfo,
    private val resultState: State<*>,
) {
    /**
     * Only Series takes its title from the wallpaper state. Every type not listed here falls back
     * to "Wallpapers".
     */
    private fun getString(): String = when (pageType) {
        // getWallpaperState casts state.value to ListState, so this branch requires resultState to
        // hold a ListState. The series title is read again on every call.
        WallpaperType.Series -> getWallpaperState(resultState).title
        WallpaperType.ForYou -> "For You"
        // This inner when has no else, so every PlatformType value must have a branch here.
        WallpaperType.Desktop -> when (systemInfo.type) {
            // On Android the Desktop page is labelled "MaxView (Desktop)".
            PlatformType.ANDROID -> "MaxView (Desktop)"
            PlatformType.IOS -> "MaxView (Mac/iPad)"
        }
        WallpaperType.LiveWallpaper -> "Dynamic"
        WallpaperType.Duo -> "Duo"
        WallpaperType.UserGeneratedRemix -> "My Remix"
        WallpaperType.CommunityGeneratedRemix -> "Community Remix"
        WallpaperType.UserGeneratedImage -> "My Generations"
        WallpaperType.CommunityGeneratedImages -> "Community Generations"
        else -> "Wallpapers"
    }

    /**
     * Reading resultState during composition subscribes this call to it. A change to the Series
     * title therefore recomposes the text.
     */
    @Composable
    public fun content() {
        AutoSizeText(getString())
    }
}
