/*
 * Loads one wallpaper type's items for the browse-all list and turns them into tabs and per-tab
 * pages in a ListState flow, alongside a lock state. At construction it ties its scope to the
 * lifecycle, starts combining sign-in state and spark count into those flows, then starts the
 * first load. onRetryClicked picks the store for the type, cancels any earlier load and streams a
 * fresh read. show groups each data response into pages. Selection, paywall and back are forwarded
 * to the callbacks the parent supplied.
 */
package app.features.list

import androidx.compose.runtime.State
import app.auth.AuthGateway
import app.favourites.CommunityGenerationRepository
import app.favourites.CommunityRemixRepository
import app.favourites.DesktopWallpaperStore
import app.favourites.ForYouRepository
import app.favourites.ImageSyncRepository
import app.favourites.LiveWallpaperRepository
import app.favourites.RemixSyncRepository
import app.favourites.SeriesCollectionStore
import app.favourites.SeriesWallpaperStore
import app.favourites.WallpapersParam
import app.generation.LockState
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.paywall.EntitlementRepository
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.doOnDestroy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.Logger
import org.mobilenativefoundation.store.store5.StoreReadRequest
import preferences.UserPreferences
import ui.about.DispatchersProvider

/** The list UI state read by the screen's parts (PagerPage, TabRow, ListTitle, ListTopBarActions). */
fun getWallpaperState(state: State<*>): ListState = state.value as ListState

/**
 * The "browse all" list of one type (a series when [title] names one): tab "All", and for For You and
 * desktop one tab per category or series of the items; a tap opens the preview, a premium desktop item the paywall while locked.
 */
class WallpaperListComponent(
    componentContext: ComponentContext,
    val title: String?,
    val type: WallpaperType,
    private val onBack: () -> Unit,
    private val openPreview: (String, WallpaperType, String?) -> Unit,
    val openPaywall: () -> Unit,
    private val authGateway: AuthGateway,
    private val forYouRepository: ForYouRepository,
    private val seriesWallpaperStore: SeriesWallpaperStore,
    private val desktopWallpaperStore: DesktopWallpaperStore,
    private val seriesCollectionStore: SeriesCollectionStore,
    private val liveWallpaperRepository: LiveWallpaperRepository,
    private val communityRemixRepository: CommunityRemixRepository,
    private val communityGenerationRepository: CommunityGenerationRepository,
    private val remixSyncRepository: RemixSyncRepository,
    private val imageSyncRepository: ImageSyncRepository,
    dispatchers: DispatchersProvider,
    private val userPreferences: UserPreferences,
    private val entitlementRepository: EntitlementRepository,
) : ComponentContext by componentContext {
    /**
     * SupervisorJob keeps a failing load from cancelling the auth and sparks collection that
     * shares this scope.
     */
    private val scope = CoroutineScope(dispatchers.main + SupervisorJob())
    /**
     * When title is null, the initial state is titled "Wallpaper".
     */
    private val _state = MutableStateFlow(ListState(title = title ?: "Wallpaper"))
    val state: StateFlow<ListState> = _state
    /**
     * Stays Unknown until the combine below first runs.
     */
    private val _lockState = MutableStateFlow<LockState>(LockState.Unknown)
    val lockState: StateFlow<LockState> = _lockState
    /**
     * Tracks the current load so a retry can cancel it; at most one load runs at a time.
     */
    private var loadJob: Job? = null

    init {
        // Cancels the auth collection and any running load together when the component is
        // destroyed.
        lifecycle.doOnDestroy { scope.cancel() }
        scope.launch {
            // The transform does the work and collect {} only drives it. Either flow changing
            // reruns it, so a spark change also queries the subscription again.
            combine(authGateway.observeAuthenticated(), userPreferences.totalSparks) { user, sparks ->
                _lockState.value = if (user) entitlementRepository.hasActiveSubscription() else LockState.Locked
                // Lock state is assigned first so this copy reads the new value. Signed out always
                // gives Locked.
                _state.update { it.copy(isAuthorized = user, sparks = sparks, isLiveWallpaperUnlocked = _lockState.value) }
            }.collect {}
        }
        // The first load starts at construction with no user action.
        onRetryClicked()
    }

    /**
     * Search, Favourites and Duo have no store here and get null.
     */
    private fun store() = when (type) {
        WallpaperType.ForYou -> forYouRepository.store
        WallpaperType.Series -> seriesWallpaperStore.store
        WallpaperType.Desktop -> desktopWallpaperStore.store
        WallpaperType.LiveWallpaper -> liveWallpaperRepository.store
        WallpaperType.CommunityGeneratedRemix -> communityRemixRepository.store
        WallpaperType.CommunityGeneratedImages -> communityGenerationRepository.store
        WallpaperType.UserGeneratedRemix -> remixSyncRepository.store
        WallpaperType.UserGeneratedImage -> imageSyncRepository.store
        else -> null
    }

    /** (Re)loads the items of this list's type from its store. */
    fun onRetryClicked() {
        // With no store, no load runs and only isLoading is cleared.
        val store = store() ?: return _state.update { it.copy(isLoading = false) }
        // Only Series sends its title as the key id. For example, Series "Ocean" reads id "Ocean",
        // while every other type reads id null.
        val key = WallpapersParam(id = title.takeIf { type == WallpaperType.Series })
        // Cancelling first stops an older stream from overwriting the new one's results.
        loadJob?.cancel()
        loadJob = scope.launch {
            // Only responses carrying data change the state. Loading and error responses are
            // ignored, so the last shown items stay.
            store.stream(StoreReadRequest.fresh(key)).collect { response ->
                response.dataOrNull()?.let { items -> show(items) }
            }
        }
    }

    private fun show(items: List<WallpaperDomain>) {
        // Blank names are dropped, and distinct keeps each name's first appearance order.
        val categories = items.map { it.categoryOrSeries }.filter { it.isNotEmpty() }.distinct()
        // Only For You (categories) and desktop (series) fill categoryOrSeries with a name a user reads; the others hold a type marker.
        val tabs = if (type == WallpaperType.ForYou || type == WallpaperType.Desktop) categories else emptyList()
        // For example, For You items A(Nature), B(Space), C(Nature) and D("") give tabs All,
        // Nature, Space. The pages are 0=[A,B,C,D], 1=[A,C] and 2=[B]. Other types get only tab
        // All with page 0 holding everything.
        _state.update {
            it.copy(
                isLoading = false,
                categoriesOrCollections = listOf("All") + tabs,
                wallpapers = (listOf(items) + tabs.map { tab -> items.filter { w -> w.categoryOrSeries == tab } })
                    .withIndex().associate { (i, page) -> i to page },
            )
        }
    }

    /** A locked item's tap ("main": the paywall) opens the paywall unless the user is unlocked. */
    fun checkSeriesPurchase(name: String) {
        Logger.info("ListScreen: $name - lock ${_lockState.value}")
        // The name is only logged. Both Unknown and Locked open the paywall.
        if (_lockState.value != LockState.Unlocked) openPaywall()
    }

    /**
     * The parameter type shadows the class's type, so the Series check uses the selected item's
     * type. A Series selection passes title, falling back to query when title is null.
     */
    fun onWallpaperSelected(type: WallpaperType, id: String, query: String?) {
        Logger.info("ListScreen: open $id ($type)")
        // A series' list pages through that series.
        openPreview(id, type, title.takeIf { type == WallpaperType.Series } ?: query)
    }

    /**
     * Forwards to the parent's back callback.
     */
    fun onBackPressed() = onBack()
}
