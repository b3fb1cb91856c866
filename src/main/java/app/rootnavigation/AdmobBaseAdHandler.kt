/*
 * Shows rewarded ads through Google Mobile Ads and holds at most one preloaded ad, which is loaded
 * in the constructor and again right after every show.
 */
package app.rootnavigation

import android.app.Activity
import app.model.AdHandler
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import logging.Logger

/**
 * Keeps one rewarded ad loaded; onSuccess runs when the user earns the reward, and the next ad is
 * loaded after each show.
 */
class AdmobBaseAdHandler(private val activity: Activity) : AdHandler {
    private var ad: RewardedAd? = null

    init {
        load()
    }

    private fun load() {
        RewardedAd.load(activity, AD_UNIT_ID, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                this@AdmobBaseAdHandler.ad = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Logger.error("Rewarded ad failed to load: ${error.message}")
            }
        })
    }

    override fun isReady() = ad != null

    override fun show(onSuccess: () -> Unit) {
        // With no ad loaded, onSuccess runs at once and nothing is shown or loaded.
        val current = ad ?: return onSuccess()
        // Cleared before showing, so an ad is never shown twice and isReady reports false until
        // the next load completes.
        ad = null
        current.show(activity) { onSuccess() }
        load()
    }

    private companion object {
        const val AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"
    }
}
