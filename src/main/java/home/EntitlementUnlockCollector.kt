/*
 * Applies an entitlement result to the home state. When access is unlocked, it copies the current
 * purchases into unlockedWallpapersFlow and the active-subscription lock state into lockStateFlow.
 * Otherwise it clears the purchase list and forces Locked. The purchase list is always written
 * before the lock state.
 */
package home

import app.generation.LockState
import kotlinx.coroutines.flow.update
import logging.Logger

internal class EntitlementUnlockCollector(
    private val owner: HomePresenter.HomeState,
) {
    suspend fun collectUnlocked(hasUnlockedAccess: Boolean, message: String) {
        owner.unlockedWallpapersFlow.update {
            if (hasUnlockedAccess) owner.purchaseManager.getCurrentPurchases() else emptyList()
        }
        owner.lockStateFlow.update {
            if (hasUnlockedAccess) {
                owner.purchaseManager.hasActiveSubscription().also { lockState ->
                    Logger.log("isSeriesUnlocked $lockState")
                }
            } else {
                LockState.Locked
            }
        }
        Logger.log("All Unlocked Entitlements ${owner.unlockedWallpapersFlow.value}")
    }
}
