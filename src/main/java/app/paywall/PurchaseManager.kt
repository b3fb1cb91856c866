/*
 * Answers whether content is locked, mostly as a LockState. The suspend methods fetch what they
 * need themselves. The plain ones work on an entitlements list the caller already holds, such as
 * the result of getCurrentPurchases.
 */
package app.paywall

import app.generation.LockState
import com.revenuecat.purchases.kmp.models.Offering
import com.revenuecat.purchases.kmp.models.Offerings

/**
 * Entitlement and lock-state checks; implemented by EntitlementRepository.
 */
interface PurchaseManager {
    suspend fun hasSubscription(entitlements: List<String>): LockState

    suspend fun getCurrentPurchases(): List<String>

    suspend fun getSeriesUnlockStatus(seriesId: String?): LockState

    suspend fun hasActiveSubscription(): LockState

    suspend fun getLiveWallpaperStatus(): LockState

    /**
     * seriesId is nullable here, as it is in getSeriesUnlockStatus.
     */
    fun checkSeriesUnlocked(entitlements: List<String>, seriesId: String?): LockState

    fun isFreeUser(entitlements: List<String>): Boolean

    fun getOffering(offerings: Offerings, key: String): Offering?

    fun getPrimeAccess(entitlements: List<String>): LockState
}
