/*
 * Runs the home screen as a Decompose component: a three-tab bottom navigation stack and a
 * retained HomeState that turns several Store streams into one HomeUiState. Each store stream
 * writes its own MutableStateFlow, combineAll merges them with the user's counts, sign-in and
 * unlock data, and the result reaches the UI as uiState, a Value tied to this component's
 * lifecycle. HomeState is kept by the instance keeper, so its flows, coroutine scope and ad
 * counter outlive a recreated presenter, and its scope is cancelled only in onDestroy. The
 * presenter otherwise forwards clicks to the launch lambdas and child presenters it was given.
 */
package home

import androidx.compose.ui.text.input.TextFieldValue
import app.auth.AuthGateway
import home.AppCategory
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.bringToFront
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.instancekeeper.getOrCreate
import app.core.AppRepository
import app.model.AppInfo
import app.model.AdHandler
import app.model.SnackbarMessageState
import app.model.VoteStatus
import app.model.WallpaperType
import app.wallpaper.data.SliderEntity
import app.model.WallpaperDomain
import app.network.dto.AiModelsDto
import app.wallpaper.data.SeriesProduct
import app.favourites2.FavouritesComponent
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import logging.Logger
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import platform.PlatformType
import platform.SystemInfo
import app.paywall.PurchaseManager
import app.search.SearchComponent
import preferences.UserPreferences
import app.generation.LoadState
import app.generation.LockState
import app.favourites.CommunityGenerationRepository
import app.favourites.DesktopWallpaperStore
import app.favourites.ForYouRepository
import app.favourites.AiModelsRepository
import app.favourites.LiveWallpaperRepository
import app.favourites.SeriesCollectionStore
import app.favourites.SeriesWallpaperStore
import app.favourites.SliderStore
import app.favourites.WallpapersParam
import ui.about.DispatchersProvider
import ui.about.collectStateFlow
import ui.about.refreshStoreSafely
import utils.combineAll

/**
 * The three launch lambdas are reused both for the home feed's own clicks and as arguments to the
 * Favourites and Search child factories. The store parameters are read only inside the getOrCreate
 * block below, so they matter only when no HomeState exists yet.
 */
class HomePresenter(
    private val componentContext: ComponentContext,
    private val launchPreviewScreen: (String, WallpaperType, String?) -> Unit,
    private val launchLiveWallpaperScreen: (String) -> Unit,
    private val launchListScreen: (String?, WallpaperType) -> Unit,
    sliderStore: SliderStore,
    forYouWallpapersStore: ForYouRepository,
    seriesProductsStore: SeriesCollectionStore,
    seriesWallpaperStore: SeriesWallpaperStore,
    desktopWallpapersStore: DesktopWallpaperStore,
    liveWallpaperStore: LiveWallpaperRepository,
    authGateway: AuthGateway,
    aiModelsStore: AiModelsRepository,
    communityGenerations: CommunityGenerationRepository,
    private val appStore: UserPreferences,
    private val purchaseManager: PurchaseManager,
    private val repository: AppRepository,
    private val dispatchersProvider: DispatchersProvider,
    private val system: SystemInfo,
    private val favouritePresenter: (ComponentContext, (String, WallpaperType, String?) -> Unit, (String) -> Unit) -> FavouritesComponent,
    private val searchPresenter: (ComponentContext, (String, WallpaperType, String?) -> Unit, (String?, WallpaperType) -> Unit) -> SearchComponent,
    _appInfo: AppInfo,
    private val interstitialAd: AdHandler,
) : ComponentContext by componentContext {

    init {
        // Runs on every construction of the presenter, including recreations that reuse the same
        // HomeState.
        Logger.info("HomePresenter Home Interstitial Ad Instance: $interstitialAd")
    }

    /**
     * Each navigateTo call goes through this, and childStack reads from it to change the tab
     * stack.
     */
    private val navigation = StackNavigation<BottomNavigationConfig>()

    val appInfo: AppInfo = _appInfo

    /**
     * The serializer lets the stack be saved and restored with the component's state, and
     * handleBackButton lets back pop to the earlier tab before the screen itself handles it.
     */
    val stack: Value<ChildStack<BottomNavigationConfig, NavItem>> = childStack(
        source = navigation,
        serializer = BottomNavigationConfig.serializer(),
        initialConfiguration = BottomNavigationConfig.Home,
        handleBackButton = true,
        childFactory = ::createChild,
    )

    /**
     * getOrCreate returns the HomeState already held by the instance keeper when there is one. On
     * a recreated presenter the stores passed in are then ignored, and startCollectors does not
     * run a second time.
     */
    private val homeState = instanceKeeper.getOrCreate {
        HomeState(
            sliderStore,
            forYouWallpapersStore,
            seriesProductsStore,
            seriesWallpaperStore,
            desktopWallpapersStore,
            liveWallpaperStore,
            aiModelsStore,
            communityGenerations,
            dispatchersProvider,
            system,
            authGateway,
            appStore,
            purchaseManager,
            repository,
            interstitialAd
        )
    }

    /**
     * Only uiState is wrapped into a Decompose Value bound to this lifecycle; the StateFlows below
     * are HomeState's own flows passed through unchanged.
     */
    val uiState: Value<HomeUiState> = homeState.uiState.collectStateFlow(lifecycle)
    val snackbarState: StateFlow<SnackbarMessageState> = homeState.snackbarState
    val voteState: StateFlow<LoadState> = homeState.voteState
    val lockState: StateFlow<LockState> = homeState.lockState
    val voteStatus: StateFlow<VoteStatus> = homeState.voteStatus
    val query: StateFlow<TextFieldValue> = homeState.query
    val selectedCategory: StateFlow<AppCategory?> = homeState.selectedCategory
    /**
     * Held by the presenter rather than by HomeState, so this choice goes back to null whenever
     * the presenter is rebuilt, while query and category survive.
     */
    private val selectedAiModel = MutableStateFlow<AiModelsDto?>(null)
    val currentSelectedAiModel: StateFlow<AiModelsDto?> = selectedAiModel.asStateFlow()

    /** The AI model the home feed's generation input sends prompts with; null clears the choice. */
    fun updateCurrentSelectedAiModel(model: AiModelsDto?) {
        selectedAiModel.value = model
    }

    fun voteForSeries(list: List<String>) {
        // The outcome appears only through voteState; nothing is returned.
        homeState.voteForSeries(list)
    }

    /**
     * With no ad due, afterAd runs at once on the caller's thread. Otherwise it runs only when
     * interstitialAd.show invokes it. Every call counts towards the next ad.
     */
    fun showAdThen(afterAd: () -> Unit) {
        // The check must come before the increment, so the value tested is the number of earlier
        // calls. Example: while locked with an ad ready, the 1st, 4th and 7th calls see counter 0,
        // 3 and 6 and show an ad, and the 2nd, 3rd, 5th and 6th calls do not.
        val showAd = homeState.shouldShowAd()
        homeState.incrementCounter()
        if (showAd) {
            homeState.showAdThen(afterAd)
        } else {
            afterAd()
        }
    }

    fun navigateTo(config: BottomNavigationConfig) {
        // The configs are data objects, so bringToFront moves a tab that is already in the stack
        // to the top, and no tab appears twice.
        navigation.bringToFront(config)
    }

    /**
     * Favourites and Search get the child context, so their lifecycle follows their entry in the
     * stack; Home has no component of its own and is drawn from this presenter's state. Favourites
     * gets the live wallpaper launcher and Search gets the list launcher, not both.
     */
    fun createChild(config: BottomNavigationConfig, context: ComponentContext): NavItem =
        when (config) {
            BottomNavigationConfig.Home -> NavItem.Home
            BottomNavigationConfig.Favourite -> NavItem.Favourites(
                favouritePresenter(context, launchPreviewScreen, launchLiveWallpaperScreen)
            )
            BottomNavigationConfig.Search -> NavItem.Search(
                searchPresenter(context, launchPreviewScreen, launchListScreen)
            )
        }

    fun dismissSnackbar() {
        // Copies the state with its first property set to null and keeps the rest.
        homeState.dismissSnackbar()
    }

    fun incrementCounter() {
        // Moves the ad cycle forward without showing an ad; each extra call here shifts which
        // showAdThen call lands on a multiple of three.
        homeState.incrementCounter()
    }

    fun openList(query: String?, type: WallpaperType) {
        launchListScreen(query, type)
    }

    fun openLiveWallpaper(initialWallpaperId: String) {
        launchLiveWallpaperScreen(initialWallpaperId)
    }

    fun openSlider(sliderEntity: SliderEntity) {
        Logger.info("Navigating to preview screen for slider ${sliderEntity.title} ${sliderEntity.type}")
        // The slider's type appears only in the log. Preview always opens with
        // WallpaperType.Search and an empty extra query, not null.
        launchPreviewScreen(sliderEntity.wallpaper_id, WallpaperType.Search, "")
    }

    fun openPreview(initialWallpaperId: String, type: WallpaperType, additionalQuery: String?) {
        launchPreviewScreen(initialWallpaperId, type, additionalQuery)
    }

    fun refreshWallpapers(
        onSlideRefreshed: (Boolean) -> Unit,
        onForYouRefreshed: (Boolean) -> Unit,
        onSeriesRefreshed: (Boolean) -> Unit,
        onLiveWPRefreshed: (Boolean) -> Unit,
        onDesktopWPRefreshed: (Boolean) -> Unit,
        onCommunityGenerationsRefreshed: (Boolean) -> Unit
    ) {
        // Passes straight through; refresh below supplies the same counting callback for all six
        // slots.
        homeState.refreshWallpapers(
            onSlideRefreshed,
            onForYouRefreshed,
            onSeriesRefreshed,
            onLiveWPRefreshed,
            onDesktopWPRefreshed,
            onCommunityGenerationsRefreshed
        )
    }

    /**
     * Held by the presenter, so a rebuilt presenter starts with false even while HomeState is
     * still fetching.
     */
    private val refreshingFlow = MutableStateFlow(false)

    /** True from a pull to refresh until each section's fetch has reported back. */
    val refreshing: StateFlow<Boolean> = refreshingFlow.asStateFlow()

    /** Reloads the feed from the backend; live and community sections report only on Android, where they load. */
    fun refresh() {
        // The count has to equal the number of callbacks HomeState will actually call: six on
        // Android, while elsewhere the live and community launches never start, so four. Example
        // on Android: the counter goes 6, 5, 4, 3, 2, 1, 0, and only the sixth callback clears the
        // flag.
        val pending = AtomicInteger(if (system.type == PlatformType.ANDROID) 6 else 4)
        refreshingFlow.value = true
        // decrementAndGet is atomic, so two callbacks that finish together cannot both read the
        // same count and skip zero.
        val done: (Boolean) -> Unit = { if (pending.decrementAndGet() == 0) refreshingFlow.value = false }
        refreshWallpapers(done, done, done, done, done, done)
    }

    fun setFilter(type: AppCategory?) {
        homeState.setFilter(type)
    }

    fun updateQuery(query: TextFieldValue) {
        homeState.updateQuery(query)
    }

    /**
     * The SerialName strings are what a saved stack records. Renaming one stops a stack saved
     * under the old name from being restored.
     */
    @Serializable
    @SerialName("welridex.ai.shared.features.home.HomePresenter.BottomNavigationConfig")
    sealed interface BottomNavigationConfig {
        @Serializable
        @SerialName("welridex.ai.shared.features.home.HomePresenter.BottomNavigationConfig.Favourite")
        data object Favourite : BottomNavigationConfig

        @Serializable
        @SerialName("welridex.ai.shared.features.home.HomePresenter.BottomNavigationConfig.Home")
        data object Home : BottomNavigationConfig

        @Serializable
        @SerialName("welridex.ai.shared.features.home.HomePresenter.BottomNavigationConfig.Search")
        data object Search : BottomNavigationConfig
    }

    /**
     * Kept by the instance keeper across presenter rebuilds. Every list starts empty and is filled
     * only by the collectors that init starts.
     */
    class HomeState(
        sliderStore: SliderStore,
        forYouWallpapersStore: ForYouRepository,
        seriesProductsStore: SeriesCollectionStore,
        seriesWallpaperStore: SeriesWallpaperStore,
        desktopWallpapersStore: DesktopWallpaperStore,
        liveWallpaperStore: LiveWallpaperRepository,
        aiModelsStore: AiModelsRepository,
        communityGenerations: CommunityGenerationRepository,
        dispatchersProvider: DispatchersProvider,
        private val system: SystemInfo,
        private val authGateway: AuthGateway,
        private val appStore: UserPreferences,
        internal val purchaseManager: PurchaseManager,
        private val repository: AppRepository,
        private val interstitialAd: AdHandler,
    ) : InstanceKeeper.Instance {

        /**
         * With SupervisorJob, one failing child coroutine does not cancel the other collectors.
         * Launches default to the main dispatcher; the two auth and lock collectors switch to
         * Dispatchers.Default.
         */
        private val scope = CoroutineScope(SupervisorJob() + dispatchersProvider.main)

        /**
         * Internal because helpers handed this@HomeState, such as SlidesLoader, write to it.
         */
        internal val slidesFlow = MutableStateFlow<List<SliderEntity>>(emptyList())
        private val forYouWallpapersFlow = MutableStateFlow<List<WallpaperDomain>>(emptyList())
        private val seriesProductsFlow = MutableStateFlow<List<SeriesProduct>>(emptyList())
        private val seriesWallpapersFlow = MutableStateFlow<List<WallpaperDomain>>(emptyList())
        private val desktopWallpapersFlow = MutableStateFlow<List<WallpaperDomain>>(emptyList())
        private val liveWallpapersFlow = MutableStateFlow<List<WallpaperDomain>>(emptyList())
        private val communityGenerationsFlow = MutableStateFlow<List<WallpaperDomain>>(emptyList())
        private val aiModelsFlow = MutableStateFlow<List<AiModelsDto>>(emptyList())
        /**
         * Written only by the auth and purchase combine in startCollectors.
         */
        private val signedInFlow = MutableStateFlow(false)

        /** The sections still loading (SlidesLoader adds and removes the slides). */
        internal val loadingSectionsFlow = MutableStateFlow<List<AppCategory>>(emptyList())

        /** The sections their store has delivered (HomeUiState.loadedSections). */
        private val loadedSectionsFlow = MutableStateFlow<Set<AppCategory>>(emptySet())
        /**
         * Adding to a set makes repeat deliveries harmless. Only ForYou, Series and
         * CommunityGenerations are marked here, and nothing removes a section, so a later refresh
         * never unmarks one.
         */
        private fun loaded(section: AppCategory) = loadedSectionsFlow.update { it + section }

        /**
         * Each repository's store is read once into a field, so the streams in startCollectors and
         * the refreshes in refreshWallpapers use the same store object.
         */
        private val forYouSource = forYouWallpapersStore.store
        private val seriesProductsSource = seriesProductsStore.store
        private val seriesWallpaperSource = seriesWallpaperStore.store
        private val desktopSource = desktopWallpapersStore.store
        private val liveSource = liveWallpaperStore.store
        internal val sliderSource = sliderStore.store
        private val aiModelsSource = aiModelsStore.store
        private val communitySource = communityGenerations.store

        private val queryFlow = MutableStateFlow(TextFieldValue(String()))
        val query: StateFlow<TextFieldValue> = queryFlow.asStateFlow()

        private val voteStateFlow = MutableStateFlow<LoadState>(LoadState.None)
        val voteState: StateFlow<LoadState> = voteStateFlow.asStateFlow()

        /**
         * Starts as Unknown, which is not Locked, so shouldShowAd is false until a helper given
         * this HomeState sets it; nothing in this class writes it.
         */
        internal val lockStateFlow = MutableStateFlow<LockState>(LockState.Unknown)
        val lockState: StateFlow<LockState> = lockStateFlow.asStateFlow()

        private val snackbarFlow = MutableStateFlow(SnackbarMessageState())
        val snackbarState: StateFlow<SnackbarMessageState> = snackbarFlow.asStateFlow()

        /**
         * Emptied by the lock collector each time the state becomes Locked; other lock states
         * leave it as it is.
         */
        internal val unlockedWallpapersFlow = MutableStateFlow<List<String>>(emptyList())

        private val selectedCategoryFlow = MutableStateFlow<AppCategory?>(null)
        val selectedCategory: StateFlow<AppCategory?> = selectedCategoryFlow.asStateFlow()

        /**
         * Never reset; only its value modulo three matters to shouldShowAd.
         */
        private val adCounterFlow = MutableStateFlow(0)
        private val adCounter: StateFlow<Int> = adCounterFlow.asStateFlow()

        /**
         * The upstream preference flow runs while someone collects and for five seconds after the
         * last collector leaves. Until its first value arrives, voteStatus reads UNKNOWN.
         */
        val voteStatus: StateFlow<VoteStatus> = appStore.canUserCastVote.stateIn(
            scope,
            SharingStarted.WhileSubscribed(5000L),
            VoteStatus.UNKNOWN
        )

        /**
         * The eleven flows reach HomeUiState by position, so the lambda's parameter order has to
         * follow both the flow list and the constructor's parameter order. loadedSections is added
         * afterwards with copy. stateIn shares one upstream, which stops five seconds after the
         * last subscriber leaves and starts from HomeUiState() until a value is computed.
         */
        val uiState: StateFlow<HomeUiState> = combineAll(
            slidesFlow,
            forYouWallpapersFlow,
            seriesProductsFlow,
            seriesWallpapersFlow,
            desktopWallpapersFlow,
            liveWallpapersFlow,
            aiModelsFlow,
            appStore.wallpaperCounts,
            signedInFlow,
            unlockedWallpapersFlow,
            communityGenerationsFlow
        ) { slides, forYou, seriesProducts, seriesWallpapers, desktop, live, aiModels,
            counts, signedIn, unlocked, community ->
            HomeUiState(
                slides,
                forYou,
                seriesProducts,
                seriesWallpapers,
                desktop,
                live,
                aiModels,
                counts,
                signedIn,
                unlocked,
                community
            )
        }.combine(loadedSectionsFlow) { state, loaded -> state.copy(loadedSections = loaded) }.stateIn(scope, SharingStarted.WhileSubscribed(5000L), HomeUiState())

        init {
            // Runs once per retained instance, so each store stream gets exactly one collector for
            // the life of the scope.
            startCollectors()
        }

        // Interstitials only run while locked, once the ad is ready, on every third count.
        fun shouldShowAd(): Boolean {
            // A counter value of 0 already passes, so the first check can show an ad. Values 1 and
            // 2 do not, and 3 passes again. showAdThen advances the counter; this check never does.
            return lockState.value == LockState.Locked && interstitialAd.isReady() && adCounter.value % 3 == 0
        }

        fun dismissSnackbar() {
            snackbarFlow.update { it.copy(null) }
        }

        fun incrementCounter() {
            adCounterFlow.update { it + 1 }
        }

        fun startCollectors() {
            // Recomputed from the entitlements whenever sign-in or the purchase-refresh signal
            // changes; signed out is Locked. The combine block only writes state, and collect()
            // keeps it running.
            scope.launch(Dispatchers.Default) {
                combine(
                    authGateway.observeAuthenticated(),
                    appStore.refreshPurchase
                ) { signedIn, _ ->
                    signedInFlow.value = signedIn
                    EntitlementUnlockCollector(this@HomeState).collectUnlocked(signedIn, "sign-in or purchase refresh")
                }.collect()
            }
            scope.launch(Dispatchers.Default) {
                // collectLatest drops any unfinished handling of an older lock state when a new
                // one arrives.
                lockStateFlow.collectLatest { state ->
                    if (state == LockState.Locked) {
                        unlockedWallpapersFlow.value = emptyList()
                    }
                }
            }
            // Responses without data, such as loading or error, leave the previous list in place.
            // The slides' rules are SlidesLoader's (known types only, the paywall slide while locked, by priority); it
            // starts again with each lock state.
            scope.launch {
                lockStateFlow.collectLatest { SlidesLoader(this@HomeState)(it) }
            }
            scope.launch {
                // StoreReadRequest.fresh asks the store to fetch from its fetcher when the stream
                // starts, rather than serving only cached data.
                forYouSource.stream(StoreReadRequest.fresh(WallpapersParam(true))).collectLatest { response ->
                    response.dataOrNull()?.let { forYouWallpapersFlow.value = it; loaded(AppCategory.ForYou) }
                }
            }
            val type = system.type
            val android = PlatformType.ANDROID
            // The live, community and AI model streams are started only on Android, which is why
            // refresh() waits for four callbacks elsewhere.
            if (type == android) {
                scope.launch {
                    liveSource.stream(StoreReadRequest.fresh(WallpapersParam(true))).collectLatest { response ->
                        response.dataOrNull()?.let { liveWallpapersFlow.value = it }
                    }
                }
            }
            scope.launch {
                // The series products collector never marks a section as loaded, so
                // HomeUiState.loadedSections never contains a series products entry.
                seriesProductsSource.stream(StoreReadRequest.fresh(Any())).collectLatest { response ->
                    response.dataOrNull()?.let { seriesProductsFlow.value = it }
                }
            }
            scope.launch {
                seriesWallpaperSource.stream(StoreReadRequest.fresh(WallpapersParam(true))).collectLatest { response ->
                    response.dataOrNull()?.let { seriesWallpapersFlow.value = it; loaded(AppCategory.Series) }
                }
            }
            scope.launch {
                desktopSource.stream(StoreReadRequest.fresh(WallpapersParam(true))).collectLatest { response ->
                    response.dataOrNull()?.let { desktopWallpapersFlow.value = it }
                }
            }
            if (system.type == android) {
                scope.launch {
                    communitySource.stream(StoreReadRequest.fresh(WallpapersParam(true))).collectLatest { response ->
                        response.dataOrNull()?.let { communityGenerationsFlow.value = it; loaded(AppCategory.CommunityGenerations) }
                    }
                }
                scope.launch {
                    // The AI model list has no parameters, so Unit serves as its key.
                    aiModelsSource.stream(StoreReadRequest.fresh(Unit)).collectLatest { response ->
                        response.dataOrNull()?.let { aiModelsFlow.value = it }
                    }
                }
            }
        }

        fun refreshWallpapers(
            onSlideRefreshed: (Boolean) -> Unit,
            onForYouRefreshed: (Boolean) -> Unit,
            onSeriesRefreshed: (Boolean) -> Unit,
            onLiveWPRefreshed: (Boolean) -> Unit,
            onDesktopWPRefreshed: (Boolean) -> Unit,
            onCommunityGenerationsRefreshed: (Boolean) -> Unit
        ) {
            // Each callback receives only true, once its own fetch has ended; refreshStoreSafely logs
            // a failed fetch, so it reaches neither the siblings nor the scope. The series products
            // refresh has no callback.
            scope.launch {
                try {
                    // launch returns without waiting for its child, so the catch below only covers
                    // exceptions thrown while the children are being started, not failures inside
                    // them.
                    launch {
                        // The results are discarded here: the lists change only through the
                        // stream collectors in startCollectors, the slides through
                        // SlidesLoader's rules.
                        sliderSource.refreshStoreSafely(Any())
                        onSlideRefreshed(true)
                    }
                    launch {
                        forYouSource.refreshStoreSafely(WallpapersParam(true))
                        onForYouRefreshed(true)
                    }
                    launch {
                        seriesWallpaperSource.refreshStoreSafely(WallpapersParam(true))
                        onSeriesRefreshed(true)
                    }
                    launch {
                        desktopSource.refreshStoreSafely(WallpapersParam(true))
                        onDesktopWPRefreshed(true)
                    }
                    launch {
                        seriesProductsSource.refreshStoreSafely(Any())
                    }
                    // This Android-only pair matches the two extra callbacks that refresh() counts
                    // on Android.
                    if (system.type == PlatformType.ANDROID) {
                        launch {
                            liveSource.refreshStoreSafely(WallpapersParam(true))
                            onLiveWPRefreshed(true)
                        }
                        launch {
                            communitySource.refreshStoreSafely(WallpapersParam(true))
                            onCommunityGenerationsRefreshed(true)
                        }
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so that cancelling the scope still stops this
                    // coroutine and is not logged as a refresh error.
                    if (e is CancellationException) {
                        throw e
                    }
                    Logger.error("RefreshError $e")
                }
            }
        }

        fun showAdThen(onSuccess: () -> Unit) {
            // Whether and when onSuccess runs is left entirely to the ad handler.
            interstitialAd.show(onSuccess)
        }

        fun setFilter(type: AppCategory?) {
            // Null is also the starting value, before any category has been chosen.
            selectedCategoryFlow.update { type }
        }

        fun updateQuery(query: TextFieldValue) {
            // The whole TextFieldValue is stored, so cursor and selection survive along with the
            // text.
            queryFlow.update { query }
        }

        fun voteForSeries(list: List<String>) {
            // Each call launches its own coroutine, so overlapping calls can each set Loading and
            // finish in any order.
            scope.launch {
                voteStateFlow.update { LoadState.Loading }
                // This reads appStore.canUserCastVote once, not the voteStatus StateFlow, so the
                // stateIn default does not apply. An empty flow is treated as UNKNOWN.
                when (appStore.canUserCastVote.firstOrNull() ?: VoteStatus.UNKNOWN) {
                    // Example: a status of NOT_ELIGIBLE gives Error("Not authorized", false), and
                    // the repository is never called.
                    VoteStatus.UNKNOWN, VoteStatus.NOT_ELIGIBLE -> {
                        voteStateFlow.update { LoadState.Error("Not authorized", false) }
                        return@launch
                    }
                    VoteStatus.CAN_CAST -> try {
                        repository.voteForSeries(list)
                    } catch (e: Exception) {
                        Logger.exception(e) { "Failed to vote for series" }
                        // Only a repository failure passes true as the second argument; the
                        // eligibility errors pass false.
                        voteStateFlow.update { LoadState.Error("Failed", true) }
                        return@launch
                    }
                    VoteStatus.CASTED -> {
                        voteStateFlow.update { LoadState.Error("Already voted", false) }
                        return@launch
                    }
                }
                // Reached only after a successful CAN_CAST call. Nothing here updates
                // canUserCastVote, so the stored status changes only if something outside this
                // method writes it.
                voteStateFlow.update { LoadState.Success }
            }
        }

        override fun onDestroy() {
            // The instance keeper calls this when the component is finally destroyed, not on a
            // rebuild. After that, every collector stops, and later calls that launch in this
            // scope do nothing.
            scope.cancel()
        }
    }
}
