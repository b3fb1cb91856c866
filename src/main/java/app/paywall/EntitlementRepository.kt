/*
 * Decides whether the current user may reach paid content by mapping entitlement identifiers to
 * LockState values. The suspend methods fetch the user from the injected UserDataRepository, turn
 * a missing user into LockState.Error, and pass its unlockedSeries list to the non-suspending
 * checks. Subscription checks accept five identifiers, while prime access and isFreeUser consider
 * only the three prime ones, so an "essential" holder unlocks series but not live wallpapers.
 */
package app.paywall

import app.generation.LockState
import app.network.dto.UserDataRepository
import logging.Logger
import com.revenuecat.purchases.kmp.models.Offering
import com.revenuecat.purchases.kmp.models.Offerings

class EntitlementRepository(
    private val userDataSource: UserDataRepository
) : PurchaseManager {

    /**
     * Unlocked when at least one entitlement is in the five-identifier set; an empty list gives
     * Locked, e.g. ["essential"] gives Unlocked.
     */
    override suspend fun hasSubscription(entitlements: List<String>): LockState {
        val primeSubscriptions = setOf("old_prime", "prime", "essential", "prime_lifetime", "essential_lifetime")
        Logger.log("Checking if user has a subscription from $entitlements")
        val hasSubscription = entitlements.any { it in primeSubscriptions }
        Logger.log("User has a subscription: $hasSubscription")
        return if (hasSubscription) {
            LockState.Unlocked
        } else {
            LockState.Locked
        }
    }

    override suspend fun getCurrentPurchases(): List<String> {
        val user = userDataSource.getUser()
        if (user == null) {
            Logger.log("🚀 User is null")
            // A missing user yields no purchases here, whereas the LockState methods report a
            // LockState.Error.
            return emptyList()
        }
        Logger.log("🚀 Current purchases: ${user.unlockedSeries}")
        return user.unlockedSeries
    }


    /**
     * A null seriesId never matches the list, so the result then rests only on whether a
     * subscription entitlement is present.
     */
    override suspend fun getSeriesUnlockStatus(seriesId: String?): LockState {
        val user = userDataSource.getUser()
        if (user == null) {
            Logger.log("🚀 User is null")
            return LockState.Error("User is null")
        }

        val isUnlocked = checkSeriesUnlocked(user.unlockedSeries, seriesId)
        if (seriesId != null) {
            Logger.log("🚀 Series $seriesId is unlocked $isUnlocked")
        } else {
            Logger.log("🚀 Series is unlocked $isUnlocked")
        }
        return isUnlocked
    }

    override suspend fun hasActiveSubscription(): LockState {
        val user = userDataSource.getUser()
        if (user == null) {
            Logger.log("🚀 User is null")
            return LockState.Error("User is null")
        }

        val activePurchases = user.unlockedSeries
        // Delegates so the same five-identifier set used by hasSubscription decides the result.
        return hasSubscription(activePurchases)
    }

    override suspend fun getLiveWallpaperStatus(): LockState {
        val user = userDataSource.getUser()
        if (user == null) {
            Logger.log("🚀 User is null")
            return LockState.Error("User is null")
        }

        val primeAccess = getPrimeAccess(user.unlockedSeries)
        Logger.log("🚀 Live Wallpaper is unlocked $primeAccess")
        return primeAccess
    }

    /**
     * An individual purchase is checked first, e.g. (["s1"], "s1") gives Unlocked, (["prime"],
     * "s2") gives Unlocked through the subscription, and ([], "s2") gives Locked.
     */
    override fun checkSeriesUnlocked(entitlements: List<String>, seriesId: String?): LockState {
        if (seriesId in entitlements) {
            Logger.log("Checking if series $seriesId is unlocked $entitlements")
            Logger.log("Series $seriesId is unlocked individually")
            return LockState.Unlocked
        }

        // Not unlocked individually: fall back to any subscription entitlement
        val primeSubscriptions = setOf("old_prime", "prime", "essential", "prime_lifetime", "essential_lifetime")
        Logger.log("Checking if user has a subscription from $entitlements")
        val hasSubscription = entitlements.any { it in primeSubscriptions }
        Logger.log("User has a subscription: $hasSubscription")
        return if (hasSubscription) {
            LockState.Unlocked
        } else {
            LockState.Locked
        }
    }

    /**
     * True when no prime identifier is present, so ["essential"] counts as free even though
     * hasSubscription reports Unlocked for it.
     */
    override fun isFreeUser(entitlements: List<String>): Boolean {
        return entitlements.none { it == "prime" || it == "prime_lifetime"|| it == "old_prime" }
    }

    override fun getOffering(
        offerings: Offerings,
        key: String
    ): Offering? {
        // Returns the offering only when the key exists and it has at least one package; a present
        // offering with no packages yields null.
        if(offerings.all.containsKey(key) && !offerings.all[key]?.availablePackages.isNullOrEmpty()) {
            return offerings.all[key]
        }
        return null
    }

    /**
     * Leaves out essential and essential_lifetime, so ["essential_lifetime"] gives Locked here.
     */
    override fun getPrimeAccess(entitlements: List<String>): LockState {
        val hasPrimeAccess = entitlements.any { it == "old_prime" || it == "prime" || it == "prime_lifetime" }
        return if (hasPrimeAccess) {
            LockState.Unlocked
        } else {
            LockState.Locked
        }
    }
}
