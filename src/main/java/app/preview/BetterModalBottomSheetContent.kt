/*
 * Renders the body of an ad-gated download sheet for one wallpaper and turns its three buttons
 * into callbacks. renderSheet builds a title from the wallpaper's trending stage and type, then
 * adds a rewarded-ad button, a download button, a dismiss button, and a community line for
 * trending ForYou wallpapers. The companion's helpers hold the click logic. The ad button defers
 * to the preview component. The download and dismiss buttons both finish by setting the shared
 * flagState to null; the download button first chooses between appContext and onDismiss based on
 * resultState.
 */
package app.preview

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import logging.Logger
import app.model.TrendingStage
import app.model.WallpaperDomain
import app.model.WallpaperType
import ui.about.MessageHost

/**
 * resultState is read only when the download button is pressed, so its value at click time decides
 * the branch. flagState is only ever written here, never read.
 */
class BetterModalBottomSheetContent(
    private val wallpaperDomain: WallpaperDomain,
    private val flagState: MutableState<Any?>,
    private val component: WallpaperPreviewComponent,
    private val messageHost: MessageHost,
    private val resultState: State<Boolean>,
    private val appContext: (String?) -> Unit,
    private val onDismiss: () -> Unit,) {

    @Composable
    fun ColumnScope.renderSheet() {
        Column(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().wrapContentHeight().padding(start = 24.dp, top = 20.dp, end = 24.dp, bottom = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // For trendingStage None the stage is left out. Otherwise its string form is spliced
            // in, so a Series wallpaper with a non-None stage reads "Watch An Ad to Download this
            // <stage> Premium Wallpaper", and any other type ends in "Wallpaper" instead.
            Text(text = when(wallpaperDomain.trendingStage){ TrendingStage.None -> "Watch an Ad to Download this ${if(wallpaperDomain.type == WallpaperType.Series) "Premium Wallpaper" else "Wallpaper"}"  else -> "Watch An Ad to Download this ${wallpaperDomain.trendingStage} ${if(wallpaperDomain.type == WallpaperType.Series) "Premium Wallpaper" else "Wallpaper"}"} , textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium.copy(letterSpacing = 0.5.em)
            )
            Column(modifier = Modifier.fillMaxWidth().padding(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(20.dp)) {
                Button(
                    onClick = {
                        showNotReadyToast(component, messageHost)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = ImagePreviewSingletons.watchAdButtonContent
                )
                FilledTonalButton(
                    onClick = {
                        onDownloadClick(appContext, wallpaperDomain, onDismiss, resultState, flagState)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = ImagePreviewSingletons.upgradeButtonContent
                )
            }

            OutlinedButton(
                onClick = {
                    dismissSheet(flagState)
                },
                content = ImagePreviewSingletons.maybeLaterButtonContent
            )
            // The applyCount line appears only for ForYou wallpapers that have a trending stage.
            // Series wallpapers and ForYou wallpapers whose stage is None never show it.
            if(wallpaperDomain.type == WallpaperType.ForYou && wallpaperDomain.trendingStage != TrendingStage.None) {
                    Text("This Wallpaper is 💖 by ${wallpaperDomain.applyCount} community members.", textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }

    companion object {
        /**
         * When the download placement ad is ready this shows the rewarded ad. Otherwise it logs
         * and shows a message with an icon.
         */
        private fun showNotReadyToast(component: WallpaperPreviewComponent, messageHost: MessageHost) {
            if(component.isDownloadPlacementAdReady()) {
                component.showRewardedAd()
            }else{
                Logger.log("Ad Not Ready but in INITIALIZED state")
                messageHost.showMessage("Luck is not on your side today! Ad is not ready yet")
            }
        }

        /**
         * Only Series wallpapers pass categoryOrSeries to appContext; every other type passes
         * null. When resultState is false, onDismiss runs instead and appContext is not called at
         * all.
         */
        private fun onDownloadClick(appContext: (String?) -> Unit, wallpaperDomain: WallpaperDomain, onDismiss: () -> Unit, resultState: State<Boolean>, flagState: MutableState<Any?>) {
            if(resultState.value){
                appContext.invoke(if (wallpaperDomain.type == WallpaperType.Series) wallpaperDomain.categoryOrSeries else null)
            }else{
                onDismiss.invoke()
            }
            // This runs after both branches, so flagState is cleared whether appContext or
            // onDismiss was the path taken.
            flagState.value = null
        }

        /**
         * This is the same reset that ends onDownloadClick, but without invoking any callback.
         */
        fun dismissSheet(flagState: MutableState<Any?>) {
            flagState.value = null
        }
    }

}
