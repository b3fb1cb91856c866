package app.favourites2

import Ed.l_2
import Ed.o_2
import Ed.p_2
import ui.about.DispatchersProvider
import Ge.toValue
import app.model.WallpaperType
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.lifecycle.Lifecycle
import app.favourites.FavouritesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.auth.AuthGateway
import logging.Logger

public class PreviewComponent(
    componentContext: ComponentContext,
    private val launchPreviewScreen: (String, WallpaperType, String?) -> Unit,
    private val launchLivePreviewScreen: (String) -> Unit,
    authGateway: AuthGateway,
    favouriteStore: FavouritesRepository,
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

    public fun openLivePreview(initialWallpaperId: String) {
        launchLivePreviewScreen(initialWallpaperId)
    }

    public fun openPreview(initialWallpaperId: String, type: WallpaperType, extra: String?) {
        launchPreviewScreen(initialWallpaperId, type, extra)
    }

    public class FavouritesController(
        authGateway: AuthGateway,
        favouritesStore: FavouritesRepository,
        dispatchersProvider: DispatchersProvider,
        lifecycle: Lifecycle,
    ) : InstanceKeeper.Instance {

        /**
         * SupervisorJob keeps one failing child from cancelling the rest of the scope. The scope
         * is cancelled only in onDestroy, when the instance keeper discards the controller.
         */
        private val _scope = CoroutineScope(SupervisorJob() + dispatchersProvider.main)

        private val favouritesFlow: l_2<Boolean, List<Favourite>> = favouritesStore.makeFavouritesStore()

        /**
         * Starts true so the first model shows loading until the store reports a result.
         */
        private val _favouritesIsLoading: MutableStateFlow<Boolean> = MutableStateFlow(true)

        private val _favourites: MutableStateFlow<List<Favourite>> = MutableStateFlow(emptyList())

        override fun onDestroy() {
            _scope.cancel()
        }

        /**
         * combine emits only after all three sources have emitted once. Until then subscribers see
         * the default FavouriteState().
         */
        val model: Value<FavouriteState> = combine(
            _favourites,
            authGateway.observeAuthenticated(),
            _favouritesIsLoading
        ) { favourites, isLoggedIn, isLoading ->

            FavouriteState(
                favourites = favourites,
                isSignedIn = isLoggedIn,
                isLoading = isLoading
            )
        }
            .stateIn(
                scope = _scope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = FavouriteState()
            )
            .toValue(
                lifecycle = lifecycle
            )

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
                        favouritesFlow.b(o_2.c(loggedIn))
                            .collectLatest { result ->
                                when {
                                    result is p_2.c_2 -> {
                                        // Only this result sets loading; every other branch clears
                                        // it.
                                        _favouritesIsLoading.value = true
                                        Logger.debug("Loading")
                                    }

                                    result is p_2.a_2 -> {
                                        _favouritesIsLoading.value = false
                                        result.a().let { data ->
                                            Logger.debug("Favourite Presenter Data ${data?.size}")
                                            // Null data becomes an empty list, so favourites is
                                            // never null.
                                            _favourites.value = data ?: emptyList()
                                        }
                                    }

                                    // On this and the following branches, favourites keeps its
                                    // last value; only loading is cleared.
                                    result is p_2.b_2 -> {
                                        _favouritesIsLoading.value = false
                                        Logger.error("FavouriteStoreError ${result.b()}")
                                    }

                                    result is p_2.d_2 -> {
                                        _favouritesIsLoading.value = false
                                        Logger.error(result.b() ?: "No new data")
                                    }

                                    else -> {
                                        _favouritesIsLoading.value = false
                                        Logger.error("FavouriteStore $result")
                                    }
                                }
                            }
                    }
            }
        }
    }
}
