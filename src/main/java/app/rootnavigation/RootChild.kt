/*
 * Lists the stack's child types. Each wraps the presenter or component its screen needs, and
 * LiveWallpaper holds only an id. Loading and Licences carry no data: as data objects, each has a
 * single instance and a readable toString.
 */
package app.rootnavigation

import app.features.list.WallpaperListComponent
import app.paywall.PaywallComponent
import app.preview.WallpaperPreviewComponent
import home.HomePresenter

/**
 * The screens the root stack shows, one per [RootNavigationPresenter.Config]: the home tabs, an image preview, a
 * "browse all" list, the live wallpaper preview of the wallpaper [LiveWallpaper.wallpaperId] names, the paywall
 * ([Paywall]) and the open-source licences ([Licences]).
 */
sealed interface RootChild {
    class Home(val presenter: HomePresenter) : RootChild
    class Preview(val component: WallpaperPreviewComponent) : RootChild
    class List(val component: WallpaperListComponent) : RootChild
    data object Loading : RootChild
    class LiveWallpaper(val wallpaperId: String) : RootChild
    data object Licences : RootChild
    class Paywall(val component: PaywallComponent) : RootChild
}
