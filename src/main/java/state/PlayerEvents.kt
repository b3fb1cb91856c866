package state

/** What VideoWallpaperComponent reports about its player on `events`; the live preview hands the last one to the video card. */
sealed interface PlayerEvent

/** The player failed: the error's message and its PlaybackException error code (-1 when the player holds none). */
data class PlayerFailedEvent(val message: String, val code: Int) : PlayerEvent

/** Sent after a failure was reported: the player is back to idle. */
data object PlayerIdleEvent : PlayerEvent
