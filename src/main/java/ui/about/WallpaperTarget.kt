package ui.about

/** Where a wallpaper is applied; the order matches the four target buttons of the preview. */
enum class WallpaperTarget { Home, Lock, Both, External }
