/*
 * Exposes a favourites screen's model and two callbacks that open a preview or a live preview. The
 * component fetches its FavouritesController from the instance keeper, or creates and stores one
 * there. The controller owns a coroutine scope and a store built from FavouritesStore. For every
 * distinct sign-in state it streams a fresh store read into two state flows, one for loading and
 * one for the list. model combines those flows with the auth flow into a FavouriteState. The scope
 * lives until the instance keeper destroys the controller.
 */
package app.favourites2

import app.model.WallpaperDomain
import ui.about.DispatchersProvider
import app.model.WallpaperType
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.lifecycle.Lifecycle
import app.favourites.FavouritesStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.auth.AuthGateway
import logging.Logger
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse

public class FavouritesComponent(
    componentContext: ComponentContext,
    private val launchPreviewScreen: (String, WallpaperType, String?) -> Unit,
    private val launchLivePreviewScreen: (String) -> Unit,
    authGateway: AuthGateway,
    favouriteStore: FavouritesStore,
    dispatchersProvider: DispatchersProvider,
) : ComponentContext by componentContext {

    // Survives configuration changes through the instance keeper, keyed by class
    private val favouritesController: FavouritesController =
        instanceKeeper.get(FavouritesController::class) as FavouritesController?
            ?: FavouritesController(
                authGateway = authGateway,
                favouritesStore = favouriteStore,
                dispatchersProvider = dispatchersProvider,
                lifecycle = lifecycle,
            ).also { instanceKeeper.put(FavouritesController::class, it) }

    /**
     * Backed by the retained controller, so the model outlives configuration changes.
     */
    public val state = favouritesController.model

    /**
     * Hands the id straight to the callback supplied by the parent; no state changes here.
     */
    public fun openLivePreview(initialWallpaperId: String) {
        launchLivePreviewScreen(initialWallpaperId)
    }

    /**
     * Passes id, type and extra unchanged to the callback supplied by the parent.
     */
    public fun openPreview(initialWallpaperId: String, type: WallpaperType, extra: String?) {
        launchPreviewScreen(initialWallpaperId, type, extra)
    }

    /**
     * Holds the whole favourites pipeline; the component reads only model. Collection starts in
     * init at construction, so data loads even before anything subscribes to model.
     */
    public class FavouritesController(
        authGateway: AuthGateway,
        favouritesStore: FavouritesStore,
        dispatchersProvider: DispatchersProvider,
        lifecycle: Lifecycle,
    ) : InstanceKeeper.Instance {

        /**
         * SupervisorJob keeps one failing child from cancelling the rest of the scope. The scope
         * is cancelled only in onDestroy, when the instance keeper discards the controller.
         */
        private val _scope = CoroutineScope(SupervisorJob() + dispatchersProvider.main)

        /**
         * The store is keyed by Boolean, and the sign-in flag is the read key. Signed-in and
         * signed-out reads are therefore separate keys.
         */
        private val store: Store<Boolean, List<WallpaperDomain>> = favouritesStore.makeFavouritesStore()

        /**
         * Starts true so the first model shows loading until the store reports a result.
         */
        private val _favouritesIsLoading: MutableStateFlow<Boolean> = MutableStateFlow(true)

        /**
         * Holds the last list a Data response delivered. It starts empty, so the model shows no
         * favourites before the first Data.
         */
        private val _favourites: MutableStateFlow<List<WallpaperDomain>> = MutableStateFlow(emptyList())

        /**
         * The instance keeper calls this when the controller is discarded. Cancelling the scope
         * ends both the init collection and the stateIn sharing coroutine.
         */
        override fun onDestroy() {
            _scope.cancel()
        }

        /**
         * combine emits only after all three sources have emitted once. Until then subscribers see
         * the default FavouriteState().
         */
        val model: StateFlow<FavouriteState> = combine(
            _favourites,
            authGateway.observeAuthenticated(),
            _favouritesIsLoading
        ) { favourites, isLoggedIn, isLoading ->

            FavouriteState(
                favourites = favourites,
                isAuthorized = isLoggedIn,
                isLoading = isLoading
            )
        }
            .stateIn(
                scope = _scope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = FavouriteState()
            )

        /**
         * Unlike model, this collection does not depend on subscribers. model collects upstream
         * only while subscribed, and for 5000 ms after the last subscriber leaves. This collection
         * runs from construction until onDestroy.
         */
        init {
            _scope.launch {
                // distinctUntilChanged stops a repeated auth value from restarting the store.
                // collectLatest cancels the previous favourites collection whenever sign-in state
                // changes.
                authGateway.observeAuthenticated()
                    .distinctUntilChanged()
                    .collectLatest { loggedIn ->
                        // Get favourites
                        Logger.debug("isAuthorized $loggedIn")
                        // A new store flow is requested for each sign-in state.
                        store.stream(StoreReadRequest.fresh(loggedIn))
                            .collectLatest { result ->
                                when {
                                    // Each new stream may begin with Loading, which turns the
                                    // spinner on again after a sign-in change.
                                    result is StoreReadResponse.Loading -> {
                                        // Only this result sets loading; every other branch clears
                                        // it.
                                        _favouritesIsLoading.value = true
                                        Logger.debug("Loading")
                                    }

                                    // Data is the only response that touches the list.
                                    result is StoreReadResponse.Data -> {
                                        _favouritesIsLoading.value = false
                                        // The value is treated as nullable here; data?.size logs
                                        // "null" for a null payload.
                                        result.value.let { data ->
                                            Logger.debug("Favourite Presenter Data ${data?.size}")
                                            // Null data becomes an empty list, so favourites is
                                            // never null.
                                            _favourites.value = data ?: emptyList()
                                        }
                                    }

                                    // On this and the following branches, favourites keeps its
                                    // last value; only loading is cleared.
                                    result is StoreReadResponse.Error -> {
                                        _favouritesIsLoading.value = false
                                        // errorMessageOrNull supplies the error's text, or null
                                        // when none is available.
                                        Logger.error("FavouriteStoreError ${result.errorMessageOrNull()}")
                                    }

                                    result is StoreReadResponse.NoNewData -> {
                                        _favouritesIsLoading.value = false
                                        // When NoNewData carries no message, the fixed text "No
                                        // new data" is logged instead.
                                        Logger.error(result.errorMessageOrNull() ?: "No new data")
                                    }

                                    else -> {
                                        _favouritesIsLoading.value = false
                                        // Any other response type is logged through its toString.
                                        Logger.error("FavouriteStore $result")
                                    }
                                }
                            }
                    }
            }
        }
    }
}
