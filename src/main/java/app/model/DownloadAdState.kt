/*
 * NONE is the fourth value, outside the three gate steps.
 */
package app.model

/** The rewarded-ad gate of a free user's download: offered, reward earned, or offer closed. */
enum class DownloadAdState {
    NONE,
    AD_REQUIRED,
    USER_EARNED_REWARD,
    AD_DISMISSED,
}
