/*
 * Contract for an ad placement: isReady reports whether an ad can be shown now, and show takes the
 * follow-up action.
 */
package app.model

/**
 * A full-screen ad placement: show runs onSuccess once the ad is done (for a rewarded ad, once the
 * reward is earned); with no ad ready it runs onSuccess at once.
 */
interface AdHandler {
    fun isReady(): Boolean

    fun show(onSuccess: () -> Unit)
}
