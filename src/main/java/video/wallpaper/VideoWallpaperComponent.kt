/*
 * Drives a screen that plays live video wallpapers. The Decompose component forwards every call to
 * a nested view model kept in the instance keeper, so the view model and its ExoPlayer outlive
 * configuration changes. The view model builds a per-wallpaper lock map from sign-in state, the
 * stored user id and purchases, and mirrors repository and preference flows as state flows. It
 * also owns one player inside a VideoUiState flow: playWallpaperAt builds it on first use and
 * later swaps its media item, while restartPlayback, reportPlayerError and releasePlayer act on
 * whichever player is stored. Downloads report through a Compose state and finish by bumping the
 * apply count.
 */
package video.wallpaper

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.auth.AuthGateway
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.instancekeeper.getOrCreate
import app.core.AppRepository
import app.core.FavouritesRepository
import ui.about.DispatchersProvider
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.favourites.FavouriteEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import wallpaper.WallpaperCard
import app.generation.LockState
import logging.Logger
import app.paywall.PurchaseManager
import app.preview.WallpaperState
import state.PlayerFailedEvent
import state.PlayerIdleEvent
import app.preview.VideoUiState
import preferences.UserPreferences

/**
 * Holds no state of its own beyond the initial id; each property and method reads from or calls
 * the view model, so the screen can treat this class as its whole interface.
 */
class VideoWallpaperComponent (
    componentContext: ComponentContext,
    private val _initialWallpaperId: String,
    private val launchPaywallScreen: () -> Unit,
    private val authGateway: AuthGateway,
    private val appRepository: AppRepository,
    private val favRepository: FavouritesRepository,
    private val appStore: UserPreferences,
    private val purchaseManager: PurchaseManager,
    val cacheDataSourceFactory: CacheDataSource.Factory,
    dispatchersProvider: DispatchersProvider
) : ComponentContext by componentContext {

    /**
     * getOrCreate returns the existing view model after a configuration change, so these
     * constructor arguments only take effect the first time.
     */
    private val viewModel = instanceKeeper.getOrCreate {
        WallpaperViewModel(_initialWallpaperId, authGateway, appRepository, favRepository, appStore, purchaseManager, cacheDataSourceFactory, dispatchersProvider)
    }

    val isSignedIn = viewModel.isSignedIn
    val wallpapers = viewModel.wallpapers
    val isMuted = viewModel.isMuted
    val liveWallpaperActive = viewModel.liveWallpaperActive
    val favourites = viewModel.favourites
    val initialWallpaperId = _initialWallpaperId
    val playerState = viewModel.playerState
    /**
     * The getter reads the Compose state's value on each access, so a composable reading it
     * recomposes when the download state changes.
     */
    val downloadState get() = viewModel.downloadState.value
    val lockStates get() = viewModel.lockStates
    
    // Events flow for the screen to collect
    val events get() = viewModel.events

    fun openPaywall() = launchPaywallScreen()
    fun reportPlayerError() = viewModel.reportPlayerError()
    fun restartPlayback() = viewModel.restartPlayback()
    fun releasePlayer(isConfigChanging: Boolean) = viewModel.releasePlayer(isConfigChanging)
    fun downloadVideo(context: Context, item: WallpaperDomain, onSuccess: (WallpaperCard) -> Unit) = viewModel.downloadVideo(context, item, onSuccess)
    fun toggleFavourite(wallpaper: WallpaperDomain) = viewModel.toggleFavourite(wallpaper)
    fun setAudioEnabled(isMuted: Boolean) = viewModel.setAudioEnabled(isMuted)
    fun setLiveWallpaperActive() = viewModel.setLiveWallpaperActive()
    fun playWallpaperAt(context: Context, index: Int) = viewModel.playWallpaperAt(context, index)

    /**
     * Lives in the instance keeper; every job it launches runs in coroutineScope, which onDestroy
     * cancels.
     */
    class WallpaperViewModel(
        private val initialWallpaperId: String,
        private val authGateway: AuthGateway,
        private val appRepository: AppRepository,
        private val favRepository: FavouritesRepository,
        private val appStore: UserPreferences,
        private val purchaseManager: PurchaseManager,
        private val cacheDataSourceFactory: CacheDataSource.Factory,
        dispatchersProvider: DispatchersProvider
    ) : InstanceKeeper.Instance {
        // SupervisorJob keeps one child that throws from cancelling the others and the stateIn
        // collectors; io is only the default, and single launches override it with Main, Default
        // or IO.
        private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchersProvider.io)

        // Null until the first entry is written, so the screen can tell "not computed yet" from an
        // empty map; keys are wallpaper ids.
        private val lockStatesFlow = MutableStateFlow<Map<String, LockState>?>(null)
        val lockStates = lockStatesFlow.asStateFlow()

        init {
            // combine emits once both sources have emitted, then again on each distinct change of
            // either; the user id value is ignored and only acts as a trigger.
            coroutineScope.launch(Dispatchers.Default) {
                // Recompute the lock state of every live wallpaper whenever sign-in or the stored user id changes
                combine(
                    authGateway.observeAuthenticated().distinctUntilChanged(),
                    appStore.observeUserId().distinctUntilChanged()
                ) { signedIn, _ ->
                    if (!signedIn) {
                        unlockFreeWallpapers()
                    } else {
                        val entitlements = purchaseManager.getCurrentPurchases()
                        // This launch takes the outer collecting coroutine as receiver, so the
                        // fetch runs as its child and the combine transform returns without
                        // waiting for it.
                        launch {
                            // Signed in with no entitlements is handled like signed out: only free
                            // wallpapers get an entry.
                            if (entitlements.isEmpty()) {
                                unlockFreeWallpapers()
                                return@launch
                            }
                            // Records are merged one at a time with update, so collectors may see
                            // the map grow record by record; free records get Unlocked and every
                            // other record gets whatever getPrimeAccess returns for these
                            // entitlements. Entries are only added or overwritten, never removed.
                            appRepository.fetchLiveWallpapers().forEach { record ->
                                lockStatesFlow.update { current ->
                                    (current ?: emptyMap()) + mapOf(
                                        record.id to if (record.isAvailableForFree == true) LockState.Unlocked else purchaseManager.getPrimeAccess(entitlements)
                                    )
                                }
                            }
                            Logger.debug("isLiveWallpaperUnlocked: ${lockStatesFlow.value}")
                        }
                    }
                }.collect()
            }
        }

        // WhileSubscribed(5000) keeps the upstream collection running five seconds after the last
        // subscriber leaves, so a quick resubscribe reuses it; the value is false until the first
        // emission.
        val isSignedIn =
            authGateway
                .observeAuthenticated()
                .stateIn(coroutineScope, SharingStarted.WhileSubscribed(5000), false)

        // Starts as an empty list; createPlayer and playWallpaperAt read .value directly, so they
        // see the last emitted list, or the empty one if nothing has been collected yet.
        val wallpapers =
            appRepository
                .observeLiveWallpapers()
                .stateIn(coroutineScope, SharingStarted.WhileSubscribed(5000), emptyList())

        val favourites =
            favRepository.observeFavouritesMapped()
            .stateIn(coroutineScope, SharingStarted.WhileSubscribed(5000), emptyList())

        // Starts muted (true) until the stored preference arrives.
        val isMuted =
            appStore.isMuted.
                stateIn(coroutineScope, SharingStarted.WhileSubscribed(5000), true)

        // Null until the stored value has been read.
        val liveWallpaperActive =
            appStore.liveWallpaperNoticeShown.
                stateIn(coroutineScope, SharingStarted.WhileSubscribed(5000), null)

        // Holds the single player; only createPlayer, playWallpaperAt and releasePlayer replace
        // it.
        private val playerStateState = MutableStateFlow(VideoUiState())
        val playerState = playerStateState.asStateFlow()

        // No replay and no buffer: emit suspends until every current subscriber has taken the
        // event, and an event sent while nobody collects is dropped.
        private val eventsChannel = MutableSharedFlow<Any>()
        val events = eventsChannel.asSharedFlow()

        /*
         * Download state of the current asset.
         */
        val downloadState = mutableStateOf<WallpaperState>(WallpaperState.Idle)

        /**
         * Resets the download state to Idle once the download job has completed
         * and updates the wallpaper in the repository.
         */
        private fun onDownloadCompleted(item: WallpaperDomain, throwable: Throwable?) {
            // This runs after every end of the download job, whether it succeeded, failed or was
            // cancelled; the state finishes Idle unless the save failed.
            if (downloadState.value !is WallpaperState.Failed) downloadState.value = WallpaperState.Idle
            // Because this runs on every completion, the count is bumped on success, failure and
            // cancellation alike, but not after onDestroy, since the cancelled scope never runs
            // the launch.
            coroutineScope.launch {
                appRepository.incrementApplyCount(item.id, WallpaperType.LiveWallpaper)
            }
        }

        /*
         * Marks every purchased live wallpaper as unlocked.
         */
        private suspend fun unlockFreeWallpapers() {
            // Only records whose isAvailableForFree is exactly true are touched; a null flag
            // counts as not free and leaves that id's entry as it was.
            appRepository.fetchLiveWallpapers()
                .filter { it.isAvailableForFree == true }
                .forEach { record ->
                    lockStatesFlow.update { current ->
                        (current ?: emptyMap()) + mapOf(record.id to LockState.Unlocked)
                    }
                }
        }

        fun reportPlayerError() {
            // Runs on Main, the thread the player is used from elsewhere; with no player stored,
            // nothing is emitted.
            coroutineScope.launch(Dispatchers.Main) {
                // Forward the player's error to the screen, then reset to idle
                val player = playerStateState.value.player ?: return@launch
                val exception = player.playerError
                // With no error set, message becomes the string "null" and code becomes -1, so the
                // screen still gets a failure event. PlayerIdleEvent is emitted afterwards, and
                // since each emit suspends until subscribers take it, the two events arrive in
                // that order.
                eventsChannel.emit(PlayerFailedEvent(
                    message = exception?.message.toString(),
                    code = exception?.errorCode ?: -1))
                eventsChannel.emit(PlayerIdleEvent)
            }
        }

        fun restartPlayback() {
            coroutineScope.launch(Dispatchers.Main) {
                playerStateState.value.let { current ->
                    current.player?.let { player ->
                        if (player.playbackState == Player.STATE_ENDED) {
                            player.seekTo(0)
                            player.playWhenReady = true
                        } else if (player.playWhenReady) {
                            val exception = player.playerError
                            eventsChannel.emit(PlayerFailedEvent(
                                message = exception?.message.toString(),
                                code = exception?.errorCode ?: -1))
                        }
                    }
                }
            }
        }

        fun releasePlayer(isConfigChanging: Boolean) {
            // On a configuration change the view model survives in the instance keeper, so the
            // player is kept for the recreated screen.
            if (isConfigChanging) return

            // Releasing and clearing together means the next playWallpaperAt finds no player and
            // builds a new one through createPlayer.
            playerStateState.update { current ->
                current.player?.release()
                current.copy(player = null)
            }
        }

        /*
         * Saves the wallpaper's video and hands the resulting entity to onSuccess.
         */
        fun downloadVideo(context: Context, item: WallpaperDomain, onSuccess: (WallpaperCard) -> Unit) {
            // Set before the job starts so the screen reacts at once; onDownloadCompleted later
            // moves it to Idle unless the catch has set Failed.
            downloadState.value = WallpaperState.Applying()
            coroutineScope.launch(Dispatchers.Default) {
                try {
                    // Runs on Default, so onSuccess is invoked from that background thread, not
                    // Main; an exception from save or from onSuccess lands in the catch.
                    val uri = SaveVideo.save(context, item.url, "${item.id}.mp4")
                    onSuccess(
                        WallpaperCard(
                            item.number,
                            uri.toString(),
                            uri.toString(),
                            WallpaperCard.Source.EXTERNAL
                        )
                    )
                } catch (e: Exception) {
                    Logger.error(e) { "Failed to save video to cache" }
                    downloadState.value = WallpaperState.Failed
                }
            }.invokeOnCompletion { throwable ->
                onDownloadCompleted(item, throwable)
            }
        }


        fun toggleFavourite(wallpaper: WallpaperDomain) {
            Logger.info("Toggling favourite: ${wallpaper.id} ${wallpaper.type}")
            coroutineScope.launch {
                // timestamp is the current instant as an ISO-8601 string; a failure Result from
                // the save is only logged.
                favRepository.saveFavourite(
                    FavouriteEntry(
                        id = wallpaper.id,
                        type = wallpaper.type.name,
                        timestamp = Clock.System.now().toString()
                    )
                ).onFailure { throwable ->
                    Logger.error(throwable) { "Failed to toggle favourite" }
                }
            }
        }

        // The argument is stored as the muted flag, so true mutes; isMuted picks up the change
        // through the preference flow.
        fun setAudioEnabled(isMuted: Boolean) {
            coroutineScope.launch {
                appStore.setMuted(isMuted)
            }
        }

        fun setLiveWallpaperActive() {
            coroutineScope.launch {
                appStore.setLiveWallpaperNoticeShown()
            }
        }

        // Cancels every running job and the stateIn collections; any launch made after this never
        // runs.
        override fun onDestroy() {
            coroutineScope.cancel()
        }

        /**
         * Writes the data of the given spec into the video cache.
         * Failures are only logged.
         */
        fun cacheVideo(dataSpec: DataSpec, progressListener: CacheWriter.ProgressListener) {
            runCatching {
                // cache() blocks until the whole spec is written, which is why playWallpaperAt
                // calls it on Dispatchers.IO; data already in the cache is not fetched again.
                CacheWriter(cacheDataSourceFactory.createDataSource(), dataSpec, null, progressListener).cache()
            }.onFailure { exception ->
                Logger.error(exception) { "Failed to cache video" }
            }
        }

        /**
         * Creates the player for the initial wallpaper
         * and stores it in the player state.
         */
        fun createPlayer(context: Context): VideoUiState {
            Logger.debug("Instantiating player")
            // This factory reads through the cache and is the one setMediaItem in playWallpaperAt
            // goes through; the first item here instead uses an explicit ProgressiveMediaSource.
            val mediaSourceFactory = DefaultMediaSourceFactory(cacheDataSourceFactory)
            val renderersFactory = DefaultRenderersFactory(context)
            // Decoder fallback lets the player try a lower-priority decoder when the preferred one
            // fails to initialise.
            renderersFactory.setEnableDecoderFallback(true)

            // The player is built inside the update and stored in the new state, which is
            // returned, so the caller gets the state that holds it.
            return playerStateState.updateAndGet {
                val player =
                    ExoPlayer
                        .Builder(context, renderersFactory)
                        .setMediaSourceFactory(
                            mediaSourceFactory,
                        )
                        .build()

                player.repeatMode = Player.REPEAT_MODE_OFF

                val wallpaper = wallpapers
                    .value.firstOrNull {
                        it.id == initialWallpaperId
                    }
                // If initialWallpaperId is not
                // in the current list, requireNotNull throws; that includes the empty list before
                // the first emission.
                val url = wallpaper
                    ?.url ?: requireNotNull(wallpapers.value.firstOrNull {
                        it.id == initialWallpaperId
                    }?.url)

                // The item comes from initialWallpaperId, not from any index: with wallpapers [a,
                // b] and initialWallpaperId b, the player loads b's url even when playWallpaperAt
                // was asked for index 0.
                val mediaItem = MediaItem.fromUri(url)

                val mediaSource = ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                    .createMediaSource(mediaItem)

                player.setMediaSource(mediaSource)
                // prepare starts loading, but playWhenReady keeps the player's default of false,
                // so nothing plays until something sets it, as restartPlayback does after an end.
                player.prepare()

                it.copy(
                    player = player
                )
            }
        }

        fun playWallpaperAt(context: Context, index: Int) {
            Logger.debug("Updating Video Position: $index")

            // Indexes the last collected list: any index at or past its size, including every
            // index while the list is still empty, throws IndexOutOfBoundsException.
            val videoToPlay = wallpapers.value[index]
            val url = videoToPlay.url
            val uri = Uri.parse(url)

            Logger.info("Uri to play: $uri")
            coroutineScope.launch(Dispatchers.IO) {
                // Warms the cache beside playback on IO; the empty listener ignores progress, and
                // cacheVideo only logs any failure.
                cacheVideo(DataSpec(uri)) { _, _, _ -> }
            }

            // With no player, createPlayer builds one for initialWallpaperId; otherwise the
            // existing player switches to the new uri and is prepared again. In that case the
            // state is returned unchanged because it still holds the same player object.
            playerStateState.update { current ->
                if (current.player == null) {
                    Logger.info("player is null, creating player")
                    createPlayer(context)
                } else {
                    // Update the player's media item
                    current.player?.let {
                        it.setMediaItem(MediaItem.fromUri(uri))
                        it.prepare()
                    }
                    current
                }
            }
        }
    }
}
