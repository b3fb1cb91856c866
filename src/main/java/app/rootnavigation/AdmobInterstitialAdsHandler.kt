/*
 * Shows interstitial ads through Google Mobile Ads and holds at most one loaded ad; unlike the
 * rewarded handler, the next load and onSuccess wait until the user closes the current ad.
 */
package app.rootnavigation

import android.app.Activity
import app.model.AdHandler
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import logging.Logger

/**
 * Keeps one interstitial loaded; after each show the next one is loaded.
 */
class AdmobInterstitialAdsHandler(private val activity: Activity) : AdHandler {
    private var ad: InterstitialAd? = null

    init {
        load()
    }

    private fun load() {
        InterstitialAd.load(activity, AD_UNIT_ID, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                this@AdmobInterstitialAdsHandler.ad = ad
            }

            // A failed load is only logged and ad stays null, so isReady is false and show calls
            // onSuccess directly.
            override fun onAdFailedToLoad(error: LoadAdError) {
                Logger.error("Interstitial failed to load: ${error.message}")
            }
        })
    }

    override fun isReady() = ad != null

    override fun show(onSuccess: () -> Unit) {
        val current = ad ?: return onSuccess()
        ad = null
        // Set on the ad before show; on dismissal it first loads the replacement and then runs the
        // caller's onSuccess.
        current.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                load()
                onSuccess()
            }
        }
        current.show(activity)
    }

    private companion object {
        const val AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    }
}
