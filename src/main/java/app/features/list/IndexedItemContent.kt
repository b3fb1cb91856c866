/*
 * Draws one desktop wallpaper of a lazy list and decides, on tap, whether to open it as
 * WallpaperType.Desktop, send navigate the route "main", or call onPremiumTap. Free items open
 * directly, while premium ones are checked against isUnlocked first and then against the LockState
 * that lockStateProvider returns.
 */
package app.features.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.generation.LockState
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.navigation.DesktopWallpaperImage
import logging.Logger

internal class IndexedItemContent(
    private val items: List<WallpaperDomain>,
    private val isUnlocked: Boolean,
    private val lockStateProvider: (Any?) -> LockState,
    private val navigate: (String) -> Unit,
    private val onNavigate: (String?, String, WallpaperType) -> Unit,
    private val onPremiumTap: () -> Unit,
) {
    @Composable
    fun drawItemContent(c: LazyItemScope, i: Int) {
        val item = items[i]
        DesktopWallpaperImage(wallpaper = item, onClick = {
            when {
                // When isUnlocked is false, a premium item never consults lockStateProvider and
                // only calls onPremiumTap.
                item.premium -> if (isUnlocked) {
                    val lockState = lockStateProvider(null)
                    Logger.verbose("ListScreen: MaxView Tap - isUnlocked: $lockState")
                    with(LockState) {
                        // whenLocked gets two callbacks: the locked one navigates to "main", and
                        // the unlocked one opens the item as Desktop.
                        lockState.whenLocked(
                            onLocked = {
                                Logger.info("ListScreen: Series Tap - Paywall")
                                navigate("main")
                            },
                            onUnlocked = { onNavigate(null, item.id, WallpaperType.Desktop) }
                        )
                    }
                } else onPremiumTap()
                else -> {
                    onNavigate(null, item.id, WallpaperType.Desktop)
                }

            }
        })
    }
}
