/*
 * Wraps one Preferences DataStore as typed app settings: each read side is a Flow mapped from the
 * store's data stream, and each write goes through updatePreference, which changes one key inside
 * a single DataStore edit. Reads fall back to a per-key default while a key is unset, so
 * collectors get a value even before anything has been written. Enums are stored as their constant
 * names and rebuilt with valueOf on read, so writers must store only names the matching reader can
 * parse. All keys live in the companion object, and their string names are what identifies data
 * already on disk.
 */
package preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import app.model.AuthState
import app.model.VoteStatus
import app.model.WallpaperCounts
import java.util.UUID

class UserPreferences(private val dataStore: DataStore<Preferences>) {
    /**
     * AuthState.valueOf throws if the stored string is not an AuthState constant name, so the default and
     * every stored value must be one.
     */
    val authState: Flow<AuthState> = preferenceFlow(
        authStateKey, "UnAuthenticated"
    ).map { stateValue ->
        AuthState.valueOf(stateValue)
    }
    /**
     * Builds one value from four int keys, each 0 while unset. Because it maps the whole data
     * stream, it emits again after an edit to any key in the store, not only these four.
     */
    val wallpaperCounts: Flow<WallpaperCounts> =
        dataStore.data.map { preferences ->
            WallpaperCounts(
                preferences[forYouWallpaperCountKey] ?: 0,
                preferences[seriesWallpaperCountKey] ?: 0,
                preferences[liveWallpaperCountKey] ?: 0,
                preferences[desktopWallpaperCountKey] ?: 0
            )
        }
    val isMuted: Flow<Boolean> =
        preferenceFlow(isMutedKey, true)
    val fitWallpaperToScreen: Flow<Boolean> =
        preferenceFlow(fitWallpaperToScreenKey, true)
    private val refreshPending: Flow<Boolean> =
        preferenceFlow(refreshPendingKey, false)
    val totalSparks: Flow<Int> =
        preferenceFlow(totalSparksKey, 0)
    val totalDownloadCount: Flow<Int> =
        preferenceFlow(totalDownloadCountKey, 0)
    /**
     * The default UUID is generated once, when this instance is built. Until a value is stored,
     * this instance keeps emitting that same string, and a new instance would emit a different
     * one.
     */
    val refreshPurchase =
        preferenceFlow(refreshPurchaseKey, UUID.randomUUID().toString())
    val liveWallpaperNoticeShown =
        preferenceFlow(isLiveWallpaperNoticeShownKey, false)
    val seriesWallpaperNoticeShown =
        preferenceFlow(isSeriesWallpaperNoticeShownKey, false)

    private val useLambda: Flow<Boolean> =
        preferenceFlow(useLambdaKey, false)

    private val remixEnabled: Flow<Boolean> =
        preferenceFlow(remixEnabledKey, false)

    private val imageGenerationEnabled: Flow<Boolean> =
        preferenceFlow(imageGenerationEnabledKey, false)

    /**
     * VoteStatus.valueOf throws on a string that is not a VoteStatus constant name, so the "UNKNOWN" default
     * must name one.
     */
    val canUserCastVote: Flow<VoteStatus> = preferenceFlow(canUserCastVoteKey, "UNKNOWN")
        .map { stateValue ->
            VoteStatus.valueOf(stateValue)
        }


    suspend fun incrementDownloadCount() {
        // An unset count arrives as null and becomes 0, so the first call stores 1; a stored 5
        // becomes 6.
        updatePreference(totalDownloadCountKey) { currentCount -> (currentCount ?: 0) + 1 }
    }

    suspend fun resetRefreshPurchase() {
        // The transform ignores the current value and stores a fresh random UUID, so collectors of
        // refreshPurchase see a changed string.
        updatePreference(refreshPurchaseKey) { UUID.randomUUID().toString() }
    }

    suspend fun setFitWallpaperToScreen(fit: Boolean) {
        updatePreference(fitWallpaperToScreenKey) { fit }
    }

    suspend fun setAuthState(state: AuthState) {
        // Stores the constant name, which authState turns back into an AuthState with valueOf.
        updatePreference(authStateKey) { state.name }
    }

    // Emits the stored uid, "" while signed out.
    fun observeUserId(): Flow<String> = preferenceFlow(uidKey, "")

    suspend fun setUid(uid: String?) {
        // A null uid is stored as "", the same value observeUserId emits while signed out.
        updatePreference(uidKey) { uid ?: "" }
    }

    suspend fun saveUserHash(userHashId: String) {
        updatePreference(userHashKey) { userHashId }
    }


    suspend fun <T> updatePreference(
        key: Preferences.Key<T>,
        transform: (T?) -> T
    ) {
        // DataStore runs this block as one edit, so the read of the current value and the write of
        // the new one happen together for this key.
        dataStore.edit { preferences ->
            val currentValue = preferences[key]
            // The transform receives null when the key has never been set, so callers supply their
            // own fallback, as incrementDownloadCount does with 0.
            val newValue = transform(currentValue)
            preferences[key] = newValue
        }
    }

    suspend fun setDesktopWallpaperCount(count: Int) {
        updatePreference(desktopWallpaperCountKey) { count }
    }

    suspend fun setTotalDownloadCount(count: Int) {
        updatePreference(totalDownloadCountKey) { count }
    }

    suspend fun setForYouWallpaperCount(count: Int) {
        updatePreference(forYouWallpaperCountKey) { count }
    }

    suspend fun setMuted(isMuted: Boolean) {
        updatePreference(isMutedKey) { isMuted }
    }

    suspend fun setLiveWallpaperCount(count: Int) {
        updatePreference(liveWallpaperCountKey) { count }
    }

    /**
     * The parameter defaults to true, so a call with no argument marks the notice as shown.
     */
    suspend fun setLiveWallpaperNoticeShown(isShown: Boolean = true) {
        updatePreference(isLiveWallpaperNoticeShownKey) { isShown }
    }

    suspend fun setSeriesWallpaperCount(count: Int) {
        updatePreference(seriesWallpaperCountKey) { count }
    }

    suspend fun setSeriesWallpaperNoticeShown(isShown: Boolean) {
        updatePreference(isSeriesWallpaperNoticeShownKey) { isShown }
    }

    suspend fun setTotalSparks(count: Int) {
        updatePreference(totalSparksKey) { count }
    }

    suspend fun setCanUserCastVote(canVote: VoteStatus) {
        // Stores the constant name, which canUserCastVote turns back into a VoteStatus with
        // valueOf.
        updatePreference(canUserCastVoteKey) { canVote.name }
    }

    companion object {
        /**
         * These string names are the on-disk identity of each setting; renaming one makes its
         * reader fall back to the default and ignore data already stored.
         */
        private val authStateKey = stringPreferencesKey("user_auth_state")
        private val uidKey = stringPreferencesKey("user_uid")
        private val userHashKey = stringPreferencesKey("user_hash")
        private val forYouWallpaperCountKey = intPreferencesKey("for_you_wallpaper_count")
        private val liveWallpaperCountKey = intPreferencesKey("live_wallpaper_count")
        private val seriesWallpaperCountKey = intPreferencesKey("series_wallpaper_count")
        private val desktopWallpaperCountKey = intPreferencesKey("desktop_wallpaper_count")
        /**
         * The muted flag is persisted under this name, so the name must stay as it is for existing
         * stored values to keep being read.
         */
        private val isMutedKey = booleanPreferencesKey("is_first_time")
        private val fitWallpaperToScreenKey = booleanPreferencesKey("fit_wallpaper_to_screen")
        private val refreshPendingKey = booleanPreferencesKey("refresh_pending")
        private val totalSparksKey = intPreferencesKey("total_sparks")
        private val totalDownloadCountKey = intPreferencesKey("total_download_count")
        private val refreshPurchaseKey = stringPreferencesKey("refresh_purchase")
        private val isLiveWallpaperNoticeShownKey =
            booleanPreferencesKey("is_live_wallpaper_notice_shown")
        private val isSeriesWallpaperNoticeShownKey =
            booleanPreferencesKey("is_series_wallpaper_notice_shown")

        private val useLambdaKey = booleanPreferencesKey("use_lambda")

        private val remixEnabledKey = booleanPreferencesKey("remix_enabled")
        private val imageGenerationEnabledKey = booleanPreferencesKey("image_generation_enabled")

        private val canUserCastVoteKey = stringPreferencesKey("can_user_cast_vote")
    }

    // Emits the stored value for [key], or [default] while it is unset.
    fun <T> preferenceFlow(
        key: Preferences.Key<T>,
        default: T
    ): Flow<T> {
        // The map runs again on every emission of the store, and the elvis operator substitutes
        // the default whenever the key is absent.
        return dataStore.data.map { preferences ->
            preferences[key] ?: default
        }
    }

}
