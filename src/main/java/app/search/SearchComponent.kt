/*
 * Drives a wallpaper search screen: SearchComponent forwards UI calls and navigation callbacks,
 * while a retained SearchStore owns the mutable state and coroutines. Setting the query feeds a
 * normalize-and-debounce pipeline that streams results from the wallpaper store. Tags,
 * recommendations, the sign-in flag and the loading state are combined into one ScrollPosition for
 * the UI. A separate collector derives the lock state from auth and purchase refresh signals, and
 * that lock state plus an attempt counter decide whether an interstitial ad runs before an action.
 * Work starts in SearchStore's init and stops when the instance keeper destroys the store, which
 * cancels its scope.
 */
package app.search

import app.favourites.RecommendationRepository
import app.favourites.SearchRepository
import app.generation.LockState
import app.model.AdHandler
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.model.SnackbarMessageState
import app.network.dto.RecommendationDto
import app.network.dto.WallpaperApi
import app.paywall.PurchaseManager
import app.paywall.removeAll
import ui.about.DispatchersProvider
import ui.about.combine
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import preferences.UserPreferences
import app.auth.AuthGateway
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.instancekeeper.getOrCreate
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse

/**
 * Delegates ComponentContext, so instanceKeeper comes from the given context; every public call is
 * passed on to the retained store or to a navigation callback.
 */
class SearchComponent(
    componentContext      : ComponentContext,
    private val launchPreviewScreen : (id : String, type : WallpaperType, query: String?) -> Unit,
    private val launchListScreen    : (type : String?, query : WallpaperType) -> Unit,
    purchaseManager         : PurchaseManager,
    private val appStore      : UserPreferences,
    private val authGateway: AuthGateway,
    searchWallpaperStore  : SearchRepository,
    searchRecommendationStore: RecommendationRepository,
    dispatchersProvider   : DispatchersProvider,
    private val api           : WallpaperApi,
    private val interstitialAd : AdHandler,
): ComponentContext by componentContext {

    init { Logger.d("SearchPresenter Search Interstitial Ad Instance: $interstitialAd") }

    /**
     * getOrCreate returns the store already kept for this component if one exists, so state
     * survives re-creation of the component and dependencies passed on a later creation are not
     * used by that store.
     */
    private val store = instanceKeeper.getOrCreate {
        SearchStore(
            purchaseManager          = purchaseManager,
            appStore                 = appStore,
            authGateway              = authGateway,
            searchWallpaperStore      = searchWallpaperStore,
            searchRecommendationStore = searchRecommendationStore,
            dispatchersProvider      = dispatchersProvider,
            api                      = api,
            interstitialAd           = interstitialAd
        )
    }

    /**
     * These are the store's own flows, so a re-created component exposes the same state instances
     * as the one before it.
     */
    private val uiStateFlow          = store.uiState
    private val snackbarFlow           = store.snackbarState
    private val noResultsFlow          = store.noResultsFlow


    open fun dismissSnackbar(){
        store.dismissSnackbar()
    }

    val snackbarState: StateFlow<SnackbarMessageState> get() {
        return snackbarFlow
    }
    val noResults: StateFlow<Boolean> get() {
        return noResultsFlow
    }

    val uiState: StateFlow<ScrollPosition> get() {
        return uiStateFlow
    }

    /** Loads the tag chips for the query whose results were just scrolled to. */
    open fun onScrolledToTop() {
        store.loadTagsInternal()
    }

    /**
     * Advances the attempt counter read by shouldShowInterstitial; the search streams keep running
     * as they are.
     */
    open fun retry() {
        store.incrementAttempts()
    }

    open fun openList(filter: String?, type: WallpaperType) {
        launchListScreen(filter,type)
    }

    open fun openSearchPreview(initialWallpaperId: String, query: String?) {
        // The preview receives the same normalized form the search pipeline queries with, and a
        // null query stays null.
        val cleaned = query?.let { store.normalizeQuery(it) }
        Logger.d("Updated Query: $cleaned")
        launchPreviewScreen(initialWallpaperId, WallpaperType.Search, cleaned)
    }

    open fun refresh() {
        store.refreshAll()
    }

    open fun resetScrollToTop() {
        store.clearScrollToTop()
    }

    open fun setQuery(query: String) {
        store.setQueryValue(query)
    }

    /**
     * If no interstitial is due, afterAd runs at once. Otherwise it runs through the ad's show
     * callback. Every call counts towards the next ad.
     */
    open fun showAdThen(afterAd: () -> Unit) {
        val showAd = store.shouldShowInterstitial()
        // The ad decision is read before the counter moves, so the checks see 0, 1, 2, 3 in turn,
        // and a Locked user with a ready ad gets the ad on the first, fourth and seventh call.
        retry()
        if (showAd) {
            store.showInterstitialThen(afterAd)
        } else afterAd()
    }


    /**
     * Kept in the instance keeper; it holds every MutableStateFlow behind the screen and the scope
     * that all its collectors and loads run in.
     */
    internal class SearchStore internal constructor(
        private val purchaseManager       : PurchaseManager,
        private val appStore              : UserPreferences,
        private val authGateway           : AuthGateway,
        searchWallpaperStore   : SearchRepository,
        searchRecommendationStore : RecommendationRepository,
        dispatchersProvider: DispatchersProvider,
        private val api: WallpaperApi,
        private val interstitialAd : AdHandler
    ) : InstanceKeeper.Instance {

        /**
         * SupervisorJob keeps one failed child from cancelling the other collectors; work runs on
         * the provided io dispatcher unless a launch names another.
         */
        private val scope = CoroutineScope(SupervisorJob() + dispatchersProvider.io)

        /**
         * Starts true, so the screen begins in the refreshing state and noResults stays false
         * until the first packet settles it.
         */
        private val loading = MutableStateFlow(true)

        private val query           = MutableStateFlow("")

        private val results         = MutableStateFlow<List<WallpaperDomain>>(emptyList())

        private val recommendations   = MutableStateFlow<List<RecommendationDto>>(emptyList())

        private val scrollToTop = MutableStateFlow(false)

        /**
         * Unknown until the auth and purchase collector first runs; shouldShowInterstitial treats
         * any value but Locked as no ad.
         */
        private val lockState = MutableStateFlow<LockState>(LockState.Unknown)

        private val tagStore = searchRecommendationStore.store
        private val wallpaperStore = searchWallpaperStore.store

        /**
         * Null until the auth collector first runs, then the current purchases when authorized or
         * an empty list otherwise.
         */
        private val unlockedSeries = MutableStateFlow<List<String>?>(null)

        private val tags = MutableStateFlow<List<String>>(emptyList())

        private val snackbar    = MutableStateFlow(SnackbarMessageState())
        val snackbarState: StateFlow<SnackbarMessageState> = snackbar.asStateFlow()

        private val noResults     = MutableStateFlow(false)
        val noResultsFlow: StateFlow<Boolean> = noResults.asStateFlow()

        fun showInterstitialThen(onSuccess: () -> Unit) {
            interstitialAd.show(onSuccess)
        }

        fun setQueryValue(query: String) {
            this.query.value = query
        }

        /**
         * Cancelling the scope stops every collector started in init and any refresh or tag load
         * still in flight.
         */
        override fun onDestroy() {
            scope.cancel()
        }

        fun shouldShowInterstitial(): Boolean {
            // All three conditions must hold; attempts starts at 0, so before any retry a Locked
            // user with a ready ad already qualifies.
            return lockState.value == LockState.Locked && interstitialAd.isReady() && attemptsFlow.value % 3 == 0
        }

        fun dismissSnackbar() {
            // copy with null as its first argument clears that first property and keeps the rest.
            snackbar.update { it.copy(null) }
        }

        /**
         * Uses the raw query, not the normalized one the search streams with; an empty query does
         * nothing.
         */
        fun loadTagsInternal() {
            val value = query.value
            if (value.isEmpty()) return
            scope.launch {
                try {
                    val response = api.searchWallpapersByTag(value)

                    // Tags already carried by the shown wallpapers are left out
                    tags.update {
                        // Only the first 12 tags of the response are kept before matches are
                        // dropped, so the list may end up with fewer than 12.
                        response.take(12).filter { it !in results.value.flatMap { wall -> wall.tags } }
                    }

                } catch (e: Exception) {
                    // A failed request leaves the previous tags in place.
                    Logger.error("Error getting tags", e)
                }
            }
        }

        private val attempts    = MutableStateFlow(0)
        private val attemptsFlow: StateFlow<Int> = attempts.asStateFlow()

        fun incrementAttempts() {
            attempts.update { it + 1 }
        }

        /**
         * coroutineScope waits for both refreshes; if one throws, the other is cancelled and the
         * error reaches the catch, which logs it but rethrows cancellation so that cancelling the
         * scope still stops this coroutine.
         */
        fun refreshAll() {
            scope.launch {
                try { coroutineScope {
                    launch { refreshResults() }
                    launch { refreshRecommendations() }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Logger.e("RefreshError $e")
            }
            }
        }


        private suspend fun refreshResults() {
            // The cached entry is cleared before fresh fetches it again, and fresh suspends until
            // that fetch returns or throws.
            wallpaperStore.clear("")
            wallpaperStore.fresh("")
        }


        private suspend fun refreshRecommendations() {
            tagStore.clear(Any())
            tagStore.fresh(Any())
        }

        fun clearScrollToTop() {
            scrollToTop.value = false
        }

        /**
         * WhileSubscribed(5_000) keeps the auth subscription alive for five seconds after the last
         * collector leaves; false is reported until the first value arrives.
         */
        private val signedInFlow: StateFlow<Boolean> = authGateway.observeAuthenticated()
            .stateIn(scope, SharingStarted.WhileSubscribed(5_000), false)

        /**
         * Argument order must match the ScrollPosition constructor. The auth state fills
         * isSignedIn, and the data-received flag fills scrollToTop.
         */
        private val _uiState: StateFlow<ScrollPosition> = combine(
            query, results, loading, signedInFlow,  scrollToTop, tags, recommendations
        ) { query, results, loading, signedIn, scrollToTop, tags, recommendations  ->
            ScrollPosition(query, results, loading, signedIn, scrollToTop, tags, recommendations)
        }.stateIn(scope, SharingStarted.WhileSubscribed(5_000), ScrollPosition())

        /**
         * Readers see a default ScrollPosition until collection starts; after that, the raw query
         * fills query and loading fills isRefreshing.
         */
        val uiState: StateFlow<ScrollPosition> = _uiState

        init {
            // An empty result for a non-empty query is only flagged after a short wait
            scope.launch {
                // Checks the raw query's length: with results empty, loading false and query
                // "cats", the flag turns true after 1000 ms, while any result, an active load or
                // an empty query clears it at once.
                combine(results, loading, query) { results, loading, query ->
                    if (results.isNotEmpty() || loading || query.length <= 0) {
                        noResults.value = false
                    } else {
                        delay(1000)
                        noResults.value = true
                    }
                }.collect {}
            }
            // Runs again whenever the auth flag or the purchase refresh signal changes to a new
            // value; distinctUntilChanged drops repeats on either flow, so an unchanged value does
            // not query purchases again.
            scope.launch(Dispatchers.Default) {
                combine(
                    authGateway.observeAuthenticated().distinctUntilChanged(),
                    appStore.refreshPurchase.distinctUntilChanged()
                ) { isAuthorized, _ ->
                    unlockedSeries.update {
                        // Signed-out users get an empty purchase list and a Locked state without
                        // any call to the purchase manager.
                        if (isAuthorized) purchaseManager.getCurrentPurchases() else emptyList()
                    }
                    Logger.i("All Unlocked Series ${unlockedSeries.value}")
                    lockState.update {
                        if (isAuthorized) purchaseManager.hasActiveSubscription() else LockState.Locked
                    }
                    Logger.i("isAuthorized $isAuthorized")
                }.collect {}
            }
            scope.launch{
                // Each raw query is normalized before the 450 ms debounce, so only a value left
                // unchanged for 450 ms reaches the store; typing "c", "ca", "cat" quickly issues
                // one request, for "cat".
                val normalizedQueries = query
                    .map {  normalizeQuery(it).orEmpty() }
                    .debounce(450L)


                // collectLatest cancels the stream for the previous query when a new normalized
                // query arrives, so packets for a stale query cannot overwrite results.
                normalizedQueries.collectLatest { normalizedQuery ->
                    wallpaperStore.stream(request = StoreReadRequest.fresh(normalizedQuery, true)).collect { packet ->
                        loading.value = packet is StoreReadResponse.Loading ||
                            (packet is StoreReadResponse.Data && packet.value == null)
                        // loading is set for every packet before branching: true for Loading or
                        // for Data carrying null, false for the rest; Error and NoNewData only log
                        // and leave the previous results shown.
                        when(packet) {
                            is StoreReadResponse.Data -> {
                                // Data with a null value becomes an empty list, and each Data
                                // packet raises scrollToTop until resetScrollToTop lowers it.
                                results.value = packet.value ?: emptyList()
                                scrollToTop.value = true
                            }
                            is StoreReadResponse.Error -> Logger.e("SearchStoreError ${packet.errorMessageOrNull()}")
                            is StoreReadResponse.NoNewData -> Logger.e(packet.errorMessageOrNull() ?: "No new data")
                            else -> Unit
                        }
                    }
                }
            }
            scope.launch{
                // Recommendations stream once for the store's lifetime, whatever the query; each
                // Data packet replaces the list sorted by position in ascending order, with null
                // counting as empty.
                tagStore.stream(request = StoreReadRequest.fresh(Any(), true)).collectLatest { packet ->
                    when(packet) {
                        is StoreReadResponse.Data -> {
                            val list = packet.value ?: emptyList()
                            recommendations.value = list.sortedBy { it.position }
                        }
                        is StoreReadResponse.Error -> Logger.e("RecommendationStoreError ${packet.errorMessageOrNull()}")
                        is StoreReadResponse.NoNewData -> Logger.e(packet.errorMessageOrNull() ?: "No new data")
                        else -> Unit
                    }
                }
            }
        }

        /**
         * Lowercases first, so the inserted "ForYou" and "Series" keep their capitals, then hands
         * the listed words to removeAll, strips one trailing s and trims; "Cats" becomes "cats"
         * and then "cat", and null stays null.
         */
        fun normalizeQuery(query: String?): String? {
            val cleaned = query?.lowercase()
                ?.replace("free", "ForYou")
                ?.replace("paid", "Series")
                ?.removeAll("wallpaper", "wallpapers", "wall", "no.")
                ?.replace("s$".toRegex(), "")

            return cleaned?.trim()
        }


    }

}
