/*
 * Holds the state and actions behind the wallpaper preview screen as a Decompose component whose
 * coroutine scope is cancelled with its lifecycle. The wallpaper flow is chosen by type and query.
 * Lock states are computed from that flow's first emission at start and again on
 * resetWallpaperUnlock, and applying or downloading checks them first. A download passes
 * entitlement, usage acknowledgement and, for non-premium users, a rewarded ad before save runs,
 * with pendingDownload carrying the request across the ad. Other actions launch on the same scope
 * and publish into StateFlows.
 */
package app.preview

import app.core.AppRepository
import app.core.FavouritesRepository
import app.favourites.FavouriteEntry
import app.favourites.UpscaleService
import app.generation.GenerationState
import app.generation.LockState
import app.model.AdHandler
import app.model.AuthState
import app.model.DownloadAdState
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.paywall.EntitlementRepository
import app.wallpaper.CommonWallpaperDao
import app.wallpaper.toWallpaper
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.doOnDestroy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import logging.Logger
import network.request.ReportRequest
import preferences.UserPreferences
import ui.about.DispatchersProvider
import ui.about.WallpaperTarget
import java.time.Instant

/** Spark cost of one upscale. */
const val UPSCALE_SPARK_COST = 3

/**
 * The image preview: the wallpapers of one list opened at [selectedWallpaperId], their lock states, and the
 * apply, download, favourite, report, upscale and remix actions. Built by the activity graph.
 */
class WallpaperPreviewComponent(
    componentContext: ComponentContext,
    val selectedWallpaperId: String,
    val type: WallpaperType,
    private val query: String?,
    private val openPreview: (String, WallpaperType, String?) -> Unit,
    private val openSeries: (String) -> Unit,
    private val appRepository: AppRepository,
    private val favouritesRepository: FavouritesRepository,
    private val userPreferences: UserPreferences,
    private val upscaleService: UpscaleService,
    private val appStore: UserPreferences,
    private val entitlementRepository: EntitlementRepository,
    private val dispatchers: DispatchersProvider,
    private val rewardedAdHandler: AdHandler,
    private val baseAdHandler: AdHandler,
    private val secondaryAdHandler: AdHandler,
    private val platform: ImagePreviewPlatform,
    private val commonWallpaperDao: CommonWallpaperDao,
) : ComponentContext by componentContext {

    /**
     * SupervisorJob keeps one failed child from cancelling the rest, and all work starts on the
     * main dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)

    init {
        // Cancelling on destroy stops the eager stateIn collectors and any running apply, download
        // or upscale.
        lifecycle.doOnDestroy { scope.cancel() }
    }

    /**
     * The wallpapers of the list the preview was opened from: a for-you category or a series when [query] names one
     * ("All" is a list's first tab), the user's favourites in the tab's order; search results come from the search table.
     */
    val wallpapers: Flow<List<WallpaperDomain>> = when (type) {
        // A null query or "All" falls back to the whole list, and any other value is passed as the
        // category; the series branch follows the same rule.
        WallpaperType.ForYou -> query?.takeIf { it != "All" }?.let(appRepository::observeForYouByCategory) ?: appRepository.observeForYou()
        WallpaperType.Series -> query?.takeIf { it != "All" }?.let(appRepository::observeSeries) ?: appRepository.observeSeriesItems()
        // Each emission of favourite entries loads their wallpapers and then restores the entries'
        // order. With entries [b, a] and loaded [a, b], indices 1 and 0 sort the result to [b, a].
        // A loaded wallpaper with no matching entry gets index -1 and sorts first.
        WallpaperType.Favourites -> favouritesRepository.observeAllFavourites().map { list ->
            favouritesRepository.loadFavouritesFromSources(list).sortedBy { w -> list.indexOfFirst { it.id == w.id } }
        }
        WallpaperType.Desktop -> appRepository.observeDesktop()
        WallpaperType.CommunityGeneratedImages -> appRepository.observeCommunityGenerations()
        WallpaperType.UserGeneratedImage -> appRepository.observeUserAiGenerations()
        WallpaperType.CommunityGeneratedRemix -> appRepository.observeCommunityRemixes()
        WallpaperType.UserGeneratedRemix -> appRepository.observeUserRemixGenerations()
        WallpaperType.Search -> commonWallpaperDao.observeSearch(query.orEmpty()).map { list -> list.map { it.toWallpaper() } }
        else -> appRepository.observeForYou()
    }

    /**
     * Keyed by (type, id) so equal ids of different types don't collide; only series and desktop
     * items get entries.
     */
    private val _lockStates = MutableStateFlow<Map<Pair<WallpaperType, String>, LockState>>(emptyMap())
    val lockStates: StateFlow<Map<Pair<WallpaperType, String>, LockState>> = _lockStates

    private val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState: StateFlow<DownloadState> = _downloadState

    /**
     * Tracks the rewarded-ad step of a download, separately from downloadState.
     */
    private val _downloadAdState = MutableStateFlow(DownloadAdState.NONE)
    val downloadAdState: StateFlow<DownloadAdState> = _downloadAdState

    private val _applyState = MutableStateFlow<WallpaperState>(WallpaperState.Idle)
    internal val applyState: StateFlow<WallpaperState> = _applyState

    private val _applySheetState = MutableStateFlow(false)
    val applySheetState: StateFlow<Boolean> = _applySheetState

    private val _optionsVisible = MutableStateFlow(false)
    val optionsVisible: StateFlow<Boolean> = _optionsVisible

    private val _upscaleState = MutableStateFlow<GenerationState>(GenerationState.Idle)
    val upscaleState: StateFlow<GenerationState> = _upscaleState

    private val _remixStyles = MutableStateFlow<List<String>>(emptyList())
    val remixStyles: StateFlow<List<String>> = _remixStyles

    private val _showAdFlag = MutableStateFlow(true)
    val showAdFlag: StateFlow<Boolean> = _showAdFlag

    private val _isPremium = MutableStateFlow(false)
    val isPremium: StateFlow<Boolean> = _isPremium

    val fitToScreen: Flow<Boolean> = userPreferences.fitWallpaperToScreen

    /**
     * Eager sharing starts collecting at construction, and the value is false until the first auth
     * state arrives.
     */
    val isSignedIn: StateFlow<Boolean> = appStore.authState.map { it == AuthState.Authenticated }.stateIn(scope, SharingStarted.Eagerly, false)

    /** The user's favourites as (id, type name) pairs. */
    val likedWallpapers: StateFlow<List<Pair<String, String>>> = favouritesRepository.observeFavouritesMapped().stateIn(scope, SharingStarted.Eagerly, emptyList())

    val sparkBalance: StateFlow<Int> = appStore.totalSparks.stateIn(scope, SharingStarted.Eagerly, 0)

    val isProcessing: StateFlow<Boolean> = _downloadState.map { it is DownloadState.Downloading }.stateIn(scope, SharingStarted.Eagerly, false)

    /** The variants of each wallpaper of the list, keyed by the relation they share. */
    val seriesMap: StateFlow<Map<String, List<WallpaperDomain>>> =
        wallpapers.map { list -> list.filter { !it.main && it.relation != null }.groupBy { it.relation!! } }.stateIn(scope, SharingStarted.Eagerly, emptyMap())

    /**
     * Plain copy of the spark total, so canAffordUpscale can answer synchronously; it is 0 until
     * the first emission.
     */
    private var sparks = 0

    init {
        scope.launch { appStore.totalSparks.collect { sparks = it } }
        scope.launch { _remixStyles.value = appRepository.fetchRemixStyles() }
        // Until this finishes the lock map is empty, so lockStateOf reports series and desktop
        // items as Locked.
        scope.launch { refreshLockStates() }
    }

    /** Series and desktop wallpapers are locked unless their series is bought or a subscription is active. */
    private suspend fun refreshLockStates() {
        // Premium is set first because the when below reads it for every item.
        _isPremium.value = entitlementRepository.hasActiveSubscription() == LockState.Unlocked
        // first() takes one snapshot of the list, so later emissions don't change the lock map
        // until resetWallpaperUnlock runs again.
        val items = wallpapers.first()
        _lockStates.value = items.filter { it.type == WallpaperType.Series || it.type == WallpaperType.Desktop }
            .associate { item ->
                (item.type to item.id) to when {
                    _isPremium.value -> LockState.Unlocked
                    // A series item's status depends on its categoryOrSeries, so every item of one
                    // series gets the same answer.
                    item.type == WallpaperType.Series -> entitlementRepository.getSeriesUnlockStatus(item.categoryOrSeries)
                    else -> entitlementRepository.hasActiveSubscription()
                }
            }
    }

    fun resetWallpaperUnlock() {
        scope.launch { refreshLockStates() }
    }

    /**
     * A series or desktop item missing from the map counts as Locked, and every other type is
     * always Unlocked.
     */
    private fun lockStateOf(type: WallpaperType, id: String): LockState =
        if (type == WallpaperType.Series || type == WallpaperType.Desktop) {
            _lockStates.value[type to id] ?: LockState.Locked
        } else {
            LockState.Unlocked
        }

    fun setSwitchChecked(checked: Boolean) {
        scope.launch { userPreferences.setFitWallpaperToScreen(checked) }
    }

    fun showApplySheet(show: Boolean) {
        _applySheetState.value = show
    }

    fun setOptionsVisible(visible: Boolean) {
        _optionsVisible.value = visible
    }

    fun setShowAdFlag(show: Boolean) {
        _showAdFlag.value = show
    }

    /** Sets the wallpaper on the chosen target (fitDevice crops it to the screen) and counts the apply. */
    fun applyImage(id: String, url: String, target: WallpaperTarget, fitDevice: Boolean) {
        // The check uses the component's own type, not the wallpaper's, and a locked wallpaper
        // returns without changing applyState.
        if (lockStateOf(type, id) != LockState.Unlocked) return
        _applyState.value = WallpaperState.Applying()
        scope.launch {
            platform.applyWallpaper(url, target, fitDevice)
                .onSuccess {
                    _applyState.value = WallpaperState.Applied()
                    // A failure to count is only logged, and applyState stays Applied.
                    runCatching { appRepository.incrementApplyCount(id, type) }
                        .onFailure { Logger.error(it) { "Failed to count the apply" } }
                }
                .onFailure { _applyState.value = WallpaperState.Failed }
        }
    }

    /**
     * Holds (type, id, url) between offering the ad and its reward, and is null when no download
     * waits.
     */
    private var pendingDownload: Triple<WallpaperType, String, String>? = null

    /**
     * The premium gate first (a locked wallpaper asks for a purchase), then the usage reminder (the user
     * must acknowledge it), then for free users the rewarded ad; the image is then saved and counted.
     */
    fun downloadWallpaper(type: WallpaperType, id: String, url: String, acknowledged: Boolean) {
        val lockState = lockStateOf(type, id)
        // Order matters here. Error and Loading are tested before the Unlocked check, which would
        // otherwise turn them into RequiresPremium. An unlocked, acknowledged request from a
        // non-premium user stores the pending download and leaves the state Idle. A premium user's
        // request returns through save, which sets Downloading itself, so no assignment happens.
        _downloadState.value = when {
            lockState is LockState.Error || lockState == LockState.Loading -> DownloadState.EntitlementUnknown
            lockState != LockState.Unlocked -> DownloadState.RequiresPremium
            !acknowledged -> DownloadState.ShowUsageAlert
            !_isPremium.value -> {
                pendingDownload = Triple(type, id, url)
                _downloadAdState.value = DownloadAdState.AD_REQUIRED
                DownloadState.Idle
            }
            else -> return save(type, id, url)
        }
    }

    fun isDownloadPlacementAdReady(): Boolean = rewardedAdHandler.isReady()

    /** Shows the rewarded ad; the reward runs the pending download. */
    fun showRewardedAd() {
        // The reward lambda sets the ad state before save and clears pendingDownload afterwards,
        // so a repeated reward finds nothing to run.
        rewardedAdHandler.show {
            _downloadAdState.value = DownloadAdState.USER_EARNED_REWARD
            pendingDownload?.let { (type, id, url) -> save(type, id, url) }
            pendingDownload = null
        }
    }

    /** Drops the pending download when the ad offer is closed. */
    fun cancelRewardedAd() {
        pendingDownload = null
        _downloadAdState.value = DownloadAdState.AD_DISMISSED
    }

    private fun save(type: WallpaperType, id: String, url: String) {
        _downloadState.value = DownloadState.Downloading()
        // The message "MissingPermission" maps to code -1, and any other message gives a null
        // code.
        val onError = { message: String -> _downloadState.value = DownloadState.Failed(if (message == "MissingPermission") -1 else null, message) }
        scope.launch {
            runCatching {
                // Errors reported through the callback and exceptions thrown by the call both end
                // in Failed.
                platform.downloadAndSave(url, onError) { path ->
                    _downloadState.value = DownloadState.Downloaded(path)
                    // The count runs in its own coroutine, so Downloaded is published without
                    // waiting for it.
                    scope.launch { appRepository.incrementDownloadCount(id, type) }
                }
            }.onFailure { onError(it.message.orEmpty()) }
        }
    }

    /**
     * Clears only the download state, while resetDownloadState also resets the ad state.
     */
    fun dismissDownloadAlert() {
        _downloadState.value = DownloadState.Idle
    }

    fun resetDownloadState() {
        _downloadState.value = DownloadState.Idle
        _downloadAdState.value = DownloadAdState.NONE
    }

    fun toggleFavourite(wallpaper: WallpaperDomain) {
        scope.launch {
            // The entry stores the id, the type's enum name and the current time as an ISO-8601
            // string; whether an existing entry is removed is up to saveFavourite.
            favouritesRepository.saveFavourite(FavouriteEntry(wallpaper.id, wallpaper.type.name, Instant.now().toString()))
        }
    }

    fun navigateToRelatedSeriesScreen(seriesId: String) = openSeries(seriesId)

    fun openRemix(id: String, type: WallpaperType, extra: String?) = openPreview(id, type, extra)

    /** Sends a report on the wallpaper (reason and comment) to the backend. */
    fun report(id: String, type: WallpaperType, request: ReportRequest) {
        scope.launch {
            // The API takes the type's apiName, the id, the report text and the whole request, and
            // a failure is only logged.
            runCatching { appRepository.networkService.reportIssue(type.apiName(), id, request.report, request) }
                .onFailure { Logger.error(it) { "Failed to report $id" } }
        }
    }

    /**
     * With the cost at 3, a balance of 3 passes and 2 fails; no sparks are deducted here.
     */
    fun canAffordUpscale(): Boolean = sparks >= UPSCALE_SPARK_COST

    fun upscale(id: String, type: WallpaperType) {
        // Each state the upscale flow emits replaces upscaleState until the flow completes.
        scope.launch { upscaleService.upscale(id, type).collect { _upscaleState.value = it } }
    }
}
