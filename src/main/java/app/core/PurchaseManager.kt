/*
 * Sends purchase grant and refresh requests for the signed-in user to the wallpaper API on the IO
 * dispatcher. On a success code, it copies vote status and spark count into user preferences and
 * calls resetRefreshPurchase. Both methods resolve the user id first, so they throw before any
 * network call when no user is signed in. Refresh also retries once on failure and reports
 * entitlements and sparks to the tracking component.
 */
package app.core

import app.analytics.PlatformComponent
import app.auth.AuthRepository
import ui.about.DispatchersProvider
import kotlinx.coroutines.withContext
import logging.Logger as SafeLogger
import app.network.dto.WallpaperApi
import preferences.UserPreferences
import network.request.GrantPurchaseRequest

/**
 * Manages the purchase process.
 */
class PurchaseManager(
    private val dispatchersProvider: DispatchersProvider,
    private val api: WallpaperApi,
    private val appStore: UserPreferences,
    private val firebaseAuth: AuthRepository,
    private val postAuthenticationProcess: PlatformComponent
) {
    /**
     * Initiates a purchase.
     * @param productId The product to purchase.
     */
    suspend fun submitPurchase(productId: String) {
        // Throws IllegalArgumentException with this message when there is no current user or its
        // uid is null.
        val userId = requireNotNull(firebaseAuth.getCurrentUser()?.getUid()) { "User is not logged in" }
        withContext(dispatchersProvider.io) {
            val response = api.grantPurchase(GrantPurchaseRequest(userId, productId))
            // Any code other than 776 is ignored, so preferences stay unchanged.
            when (response.code) {
                GRANT_PURCHASE_SUCCESSFULLY -> {
                    // A success code with null data throws here, before any preference is written.
                    val data = requireNotNull(response.data)
                    appStore.setCanUserCastVote(data.toVoteStatus())
                    appStore.setTotalSparks(data.currentSparks)
                    appStore.resetRefreshPurchase()
                }
            }
        }
    }

    /**
     * Refreshes a purchase.
     */
    suspend fun refreshPurchase() {
        SafeLogger.info("Refreshing purchase")
        val userId = requireNotNull(firebaseAuth.getCurrentUser()?.getUid()) { "User is not logged in" }
        withContext(dispatchersProvider.io) {
            // A first failure is logged and the same call is retried once; if that also throws,
            // the block returns without touching preferences.
            val response = runCatching {
                api.refreshPurchase(userId)
            }.getOrElse { it ->
                SafeLogger.warning("Failed to refresh purchase: $it, Retrying with lambda")
                try {
                    api.refreshPurchase(userId)
                } catch (e: Exception) {
                    SafeLogger.warning("Lambda: Failed to refresh purchase: $e")
                    return@withContext
                }
            }
            SafeLogger.debug("Refresh purchase response: $response")
            when (response.code) {
                GRANT_PURCHASE_SUCCESSFULLY -> {
                    val data = requireNotNull(response.data)
                    appStore.setCanUserCastVote(data.voteStatusEnum)
                    appStore.setTotalSparks(data.currentSparks)
                    appStore.resetRefreshPurchase()
                    // Entitlements are joined with commas, so ["a","b"] becomes "a,b".
                    postAuthenticationProcess.track(
                        mapOf(
                            "purchased_collections" to data.entitlements.joinToString(","),
                            "spark_coins" to data.currentSparks.toString()
                        )
                    )
                }
            }
        }
    }

    private companion object {
        /**
         * The response code that both methods treat as success.
         */
        const val GRANT_PURCHASE_SUCCESSFULLY = 776
    }
}
