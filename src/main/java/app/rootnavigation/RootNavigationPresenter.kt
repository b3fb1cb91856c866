/*
 * Root presenter of a Decompose child stack that starts on Home and builds each screen through
 * injected factories. It passes each screen callbacks that push, pop or replace entries on this
 * same stack. It also keeps the app-wide state the screens read: sign-in, purchase and restore
 * progress, store offerings, premium status, fit-to-screen preference, server app state and the
 * progress of wallpaper generation and remix. All work runs in one main-dispatcher scope cancelled
 * on destroy. `internalSetup` must be called for the app state and subscription data to load.
 * `generateWallpaper` and `remixWallpaper` write to the same generation state and share one
 * promotion flag.
 */
package app.rootnavigation

import app.auth.AuthGateway
import app.core.AppRepository
import app.favourites.AiWallpaperRepository
import app.favourites.RemixRepository
import app.features.list.WallpaperListComponent
import app.generation.NoRequestsRemaining
import app.generation.PromptStrength
import app.model.AppInfo
import app.model.WallpaperType
import app.network.dto.UserDataRepository
import app.paywall.PaywallComponent
import app.paywall.metadataFromMap
import app.preview.ImagePreviewPlatform
import app.preview.WallpaperPreviewComponent
import com.arkivanov.essenty.lifecycle.doOnDestroy
import home.HomePresenter
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import preferences.UserPreferences
import ui.about.DispatchersProvider
import app.generation.LoadState
import app.generation.GenerationState
import app.generation.GenerationType
import logging.Logger
import app.model.AuthState
import app.model.WallpaperDomain
import app.paywall.PurchaseManager
import app.paywall.toPackageModel
import platform.SystemInfo
import platform.PlatformType
import app.core.ReportContent
import app.model.AppState
import com.revenuecat.purchases.kmp.models.Package
import network.request.ReportRequest
import app.subscription.OfferingsState
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.bringToFront
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.pop
import com.arkivanov.decompose.router.stack.pushNew
import com.arkivanov.decompose.value.Value
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.models.StoreTransaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

/**
 * Delegating `ComponentContext` gives the presenter the component's own lifecycle, which `scope`
 * hooks into. Each factory takes the child's context first; the lambda parameters are navigation
 * callbacks the child calls back into this presenter.
 */
class RootNavigationPresenter(
    componentContext: ComponentContext,
    private val authGateway: AuthGateway,
    private val dispatchers: DispatchersProvider,
    private val sessionRepository: UserPreferences,
    private val purchaseManager: PurchaseManager,
    private val purchaseRepository: app.core.PurchaseManager,
    private val appRepository: AppRepository,
    private val remixRepository: RemixRepository,
    private val imageRepository: AiWallpaperRepository,
    private val userRepository: UserDataRepository,
    private val homeFactory: (ComponentContext, (String, WallpaperType, String?) -> Unit, (String) -> Unit, (String?, WallpaperType) -> Unit) -> HomePresenter,
    private val listFactory: (ComponentContext, String?, WallpaperType, () -> Unit, (String, WallpaperType, String?) -> Unit, () -> Unit) -> WallpaperListComponent,
    private val previewFactory: (ComponentContext, String, WallpaperType, String?, (String, WallpaperType, String?) -> Unit, (String) -> Unit) -> WallpaperPreviewComponent,
    private val paywallFactory: (ComponentContext, String?) -> PaywallComponent,
    private val platform: SystemInfo,
    private val imagePreviewPlatform: ImagePreviewPlatform,
    val appInfo: AppInfo,
) : ComponentContext by componentContext {

    /** Cancelled with the component. */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main).also { scope ->
        lifecycle.doOnDestroy { scope.cancel() }
    }

    /** The user's spark balance, null until the preferences are read. */
    val userCoins: StateFlow<Int?> = sessionRepository.totalSparks.stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Each config is one stack entry. Data classes and objects compare by value, which `pushNew`
     * and `bringToFront` rely on to detect equal entries.
     */
    sealed interface Config {
        data object Home : Config
        data class Preview(val id: String, val type: WallpaperType, val query: String?) : Config
        data class LiveWallpaper(val id: String) : Config
        data class List(val title: String?, val type: WallpaperType) : Config
        data class Generate(val type: WallpaperType, val id: String) : Config
        data class Paywall(val ownerId: String?) : Config
        data object Licences : Config
    }

    /**
     * Chooses which `authGateway` sign-in call `doLogin` makes and whether a nonce is required.
     */
    enum class AuthProvider { Google, Apple }

    private val navigation = StackNavigation<Config>()

    /**
     * With a null serializer the stack is not saved for state restoration, so a recreated
     * component starts again from `Config.Home`.
     */
    val childStack: Value<ChildStack<Config, RootChild>> =
        childStack(
            source = navigation,
            serializer = null,
            initialConfiguration = Config.Home,
            childFactory = ::createScreen,
        )

    /**
     * Sign-in progress, exposed as `signInState`; `None` means the sign-in button is shown.
     */
    private val _loginFlow = MutableStateFlow<LoadState>(LoadState.None)
    private val _purchaseState = MutableStateFlow<LoadState>(LoadState.None)
    private val _restorePurchaseState = MutableStateFlow<LoadState>(LoadState.None)

    /**
     * Written by both generation and remix, so only one result is visible at a time. The promotion
     * paths also read it to decide whether to wait or start.
     */
    private val _imageGenerationState = MutableStateFlow<GenerationState>(GenerationState.Idle)
    val imageGenerationState: StateFlow<GenerationState> = _imageGenerationState.asStateFlow()

    /**
     * Both offering states start as `Loaded()` rather than a loading value. Until the first store
     * result, the UI sees whatever defaults `Loaded` has.
     */
    private val _sparksOfferingState = MutableStateFlow<OfferingsState>(OfferingsState.Loaded())
    private val _mainOfferingState = MutableStateFlow<OfferingsState>(OfferingsState.Loaded())
    /**
     * Derived only from entitlements in `observeSubscriptionStatus`, recomputed on every auth or
     * user id change.
     */
    private val _isPremium = MutableStateFlow(false)
    private val _isEssentialOnly = MutableStateFlow(false)

    // Set once a generation has been started from promotion sparks, so later snapshots don't start another one.
    private var hasStartedGeneration = false

    /**
     * Maps a config to its child. The method references passed in route every child's navigation
     * back through this presenter's stack.
     */
    private fun createScreen(config: Config, componentContext: ComponentContext): RootChild = when (config) {
        // Home's live-wallpaper callback pushes the live screen directly; previews go through
        // `openPreview`, which also redirects live wallpapers.
        Config.Home -> RootChild.Home(homeFactory(componentContext, ::openPreview, { navigateTo(Config.LiveWallpaper(it)) }, ::openList))
        is Config.Preview -> RootChild.Preview(previewFactory(componentContext, config.id, config.type, config.query, ::openPreview, ::openSeries))
        is Config.Generate -> RootChild.Preview(previewFactory(componentContext, config.id, config.type, null, ::openPreview, ::openSeries))
        is Config.LiveWallpaper -> RootChild.LiveWallpaper(config.id)
        is Config.List -> RootChild.List(listFactory(componentContext, config.title, config.type, ::onBackClicked, ::openPreview, ::openPaywall))
        is Config.Paywall -> RootChild.Paywall(paywallFactory(componentContext, config.ownerId))
        // Licences and LiveWallpaper carry no component, only a marker or an id.
        Config.Licences -> RootChild.Licences
    }

    /** A live wallpaper opens the live preview, whichever list it was tapped in. */
    private fun openPreview(id: String, type: WallpaperType, query: String?) =
        navigateTo(if (type == WallpaperType.LiveWallpaper) Config.LiveWallpaper(id) else Config.Preview(id, type, query))

    /**
     * A null title is passed through unchanged to the list factory.
     */
    private fun openList(title: String?, type: WallpaperType) = navigateTo(Config.List(title, type))

    private fun openPaywall() = navigateTo(Config.Paywall(null))

    /**
     * A series name becomes the list title, with type `Series`.
     */
    private fun openSeries(series: String) = openList(series, WallpaperType.Series)

    /**
     * `pushNew` does nothing when an equal config is already on top. For example, opening
     * `Preview("a", type, null)` twice in a row leaves a single entry.
     */
    fun navigateTo(config: Config) {
        navigation.pushNew(config)
    }

    /**
     * Moves an existing equal config to the top instead of adding a duplicate, or pushes it if
     * absent.
     */
    fun pushToFront(config: Config) {
        navigation.bringToFront(config)
    }

    /**
     * Decompose's `pop` leaves a single-entry stack as it is, so back on Home does not empty the
     * stack.
     */
    fun onBackClicked() {
        navigation.pop()
    }

    /** Leaves the sign-in step. It is a sheet over the current screen, not a screen of the stack, so nothing is popped. */
    fun onLoginScreenError() {
        skipSignIn()
    }

    /**
     * Each call launches a fresh startup fetch and another subscription collector, so it is meant
     * to run once per presenter.
     */
    fun internalSetup() {
        scope.launch {
            runStartupTasks()
        }
        observeSubscriptionStatus()
    }

    /**
     * `combine` fires whenever the auth flag or the stored user id changes. The user id is ignored
     * and only serves to re-run the block after an account switch.
     */
    private fun observeSubscriptionStatus() {
        scope.launch {
            combine(authGateway.observeAuthenticated(), sessionRepository.observeUserId()) { isLoggedIn, _ ->
                if (Purchases.isConfigured) {
                    // Offerings arrive through callbacks, so these state updates can land before
                    // or after the entitlement updates below. Offerings are only requested once
                    // `Purchases` is configured.
                    Purchases.sharedInstance.getOfferings(
                        onError = { error ->
                            Logger.error("Error: ${error.message}\nUnderlyingErrorMessage: ${error.underlyingErrorMessage}")
                            _sparksOfferingState.update { OfferingsState.Error(error.message) }
                        },
                        onSuccess = { offerings ->
                            val sparksOffering = purchaseManager.getOffering(offerings, "sparks")
                            _sparksOfferingState.update {
                                // Packages are sorted by amount, largest first: amounts 100, 500,
                                // 50 become 500, 100, 50. Each package gets the metadata entry
                                // keyed by its identifier.
                                OfferingsState.Loaded(
                                    sparkPackages = sparksOffering?.let { offering ->
                                        offering.availablePackages
                                            .map { pkg -> pkg.toPackageModel(offering.metadata.metadataFromMap(pkg.identifier)) }
                                            .sortedWith(compareByDescending { it.amount })
                                    } ?: emptyList()
                                )
                            }
                            val defaultOffering = purchaseManager.getOffering(offerings, "default")
                            _mainOfferingState.update {
                                // Subscription packages keep the store's order and are not sorted.
                                OfferingsState.Loaded(
                                    subscriptionPackages = defaultOffering?.let { offering ->
                                        offering.availablePackages
                                            .map { pkg -> pkg.toPackageModel(offering.metadata.metadataFromMap(pkg.identifier)) }
                                    } ?: emptyList()
                                )
                            }
                            Logger.info("Main Offering:  ${_mainOfferingState.value}")
                        }
                    )
                }
                // A signed-out user is checked with an empty entitlement list, so the store is not
                // queried.
                val entitlements = if (!isLoggedIn) emptyList() else purchaseManager.getCurrentPurchases()
                _isPremium.update { !purchaseManager.isFreeUser(entitlements) }
                val hasEssentialLifetime = entitlements.contains("essential_lifetime")
                val hasEssential = entitlements.contains("essential")
                val hasPrime = entitlements.contains("prime_lifetime") || entitlements.contains("prime")
                // Essential-only means an essential entitlement without any prime one.
                // `["essential_lifetime"]` gives true; `["essential", "prime"]` gives false.
                _isEssentialOnly.update { (hasEssentialLifetime || hasEssential) && !hasPrime }
            }.collect()
        }
    }

    /**
     * Reports the store transaction to the backend. `Success` is only set after the backend call
     * returns.
     */
    fun onPurchaseCompleted(transaction: StoreTransaction) {
        scope.launch {
            try {
                // Only the first product id is submitted. An empty list makes `first()` throw
                // inside the `try`, so it ends as an error state too.
                purchaseRepository.submitPurchase(transaction.productIds.first())
                _purchaseState.update { LoadState.Success }
            } catch (e: Exception) {
                handlePurchaseError(transaction, e)
            }
        }
    }

    private fun handlePurchaseError(transaction: StoreTransaction, error: Exception) {
        // A null exception message becomes an empty string in the error state.
        _purchaseState.update { LoadState.Error(error.message.orEmpty(), true) }
    }

    fun refreshPurchases() {
        // Set before launching so the UI shows loading immediately, not after the coroutine is
        // dispatched.
        _restorePurchaseState.update { LoadState.Loading }
        scope.launch {
            runCatching {
                purchaseRepository.refreshPurchase()
                _restorePurchaseState.update { LoadState.Success }
            }.onFailure { e ->
                Logger.error(exception = e) { "Error refreshing purchase ${e.message}" }
                // The user sees a fixed message; the exception text only goes to the log.
                _restorePurchaseState.update { LoadState.Error("Something went wrong!", true) }
            }
        }
    }

    /**
     * The error state is set inside the coroutine, so it replaces any earlier login state before
     * the one-second pause.
     */
    fun onProviderError(message: String) {
        scope.launch {
            Logger.error("Login Error: $message")
            _loginFlow.update { LoadState.Error("Failed \u26a0\ufe0f", false) }
            // The error state stays visible for one second before the sign-in step is left.
            delay(1.seconds)
            onLoginScreenError()
        }
    }

    /**
     * Signs in with the provider token, then confirms through the session repository that the app
     * reached `Authenticated`. Every failure path goes through `onProviderError`.
     */
    fun doLogin(
        authProvider: AuthProvider,
        idToken: String,
        nonce: String?
    ) {
        scope.launch {
            var userId: String? = null

            Logger.info("Started Coroutine")
            val result = when (authProvider) {
                AuthProvider.Google -> {
                    // On Android the Google sign-in takes no nonce. On other platforms, and always
                    // for Apple, `requireNotNull` throws if `nonce` is null.
                    if (platform.type == PlatformType.ANDROID) {
                        authGateway.signInWithGoogle(idToken, null)
                    } else {
                        authGateway.signInWithGoogle(idToken, requireNotNull(nonce))
                    }
                }
                AuthProvider.Apple -> {
                    authGateway.signInWithApple(idToken, requireNotNull(nonce))
                }
            }

            // `fold` is inline, so `return@launch` inside `onFailure` ends the whole coroutine
            // after reporting the error.
            result.fold(
                onSuccess = { userId = it },
                onFailure = { throwable ->
                    onProviderError("${throwable.message} Failed - 1 $authProvider")
                    return@launch
                }
            )

            if (userId == null) {
                onProviderError("Failed - 2")
                return@launch
            }
            // Takes only the current auth state, without waiting for a later one. It must already
            // read `Authenticated` when the gateway call returns, or the sign-in counts as failed.
            val authStatus = sessionRepository.authState.first()
            if (authStatus != AuthState.Authenticated) {
                onProviderError("Failed - 2")
            } else {
                _loginFlow.update { LoadState.Success }
                delay(1.seconds)
                // The sign-in step is left on success too, after the success state has been
                // shown for one second.
                onLoginScreenError()
            }
        }
    }

    /**
     * With promotion sparks it waits on the user document; otherwise it needs a non-zero spark
     * balance. Both paths stream progress into `_imageGenerationState`.
     */
    fun generateWallpaper(
        usePromotionSparks: Boolean,
        regenerate: Boolean,
        prompt: String,
        style: String
    ) {
        var generationId: String? = null

        // Suspends until the repository's flow ends, copying every state into the shared flow and
        // keeping the id of a completed result.
        suspend fun startGeneration() {
            imageRepository.generateWallpaper(prompt, style).collect { state ->
                _imageGenerationState.update { state }
                if (state is GenerationState.Completed) generationId = state.id
            }
        }

        scope.launch {
            // `takeWhile` ends the wait at the first snapshot seen while generation is no longer
            // `Idle`. `collectLatest` cancels a pending one-second wait when a newer snapshot
            // arrives.
            if (usePromotionSparks) {
                // Waits for promotion sparks on the user document while no generation is running.
                userRepository.observeUser()
                    .takeWhile { _imageGenerationState.value == GenerationState.Idle }
                    .collectLatest { snapshot ->
                        val promotionSparks = snapshot?.get<Int?>("promotionSparks") ?: 0
                        Logger.info("GenerateImage: observeUserCoins: $promotionSparks")
                        // A missing `promotionSparks` field counts as 0 and is skipped, as is any
                        // snapshot after a generation has started.
                        if (promotionSparks <= 0 || hasStartedGeneration) return@collectLatest
                        Logger.info("GenerateImage: coin is enough")
                        // After the pause the state is checked again, because another call may
                        // have started a generation meanwhile.
                        delay(1000L)
                        if (imageGenerationState.value !is GenerationState.Idle) {
                            Logger.info("GenerateImage: imageGenerationState is not idle")
                            Logger.info("Already generating image")
                        } else {
                            startGeneration()
                            // Set only after `startGeneration` returns, which is when the
                            // repository's flow has finished.
                            hasStartedGeneration = true
                        }
                    }
                return@launch
            }
            // Takes the current balance. Null means preferences are not read yet, and it fails the
            // same way as a zero balance.
            val coins = userCoins.first()
            if (coins == null || coins == 0) {
                _imageGenerationState.update {
                    GenerationState.Failed(NoRequestsRemaining.instance, type = GenerationType.WALLPAPER)
                }
                return@launch
            }
            startGeneration()
        }
    }

    /**
     * Same flow as `generateWallpaper`, with the remix repository and `GenerationType.REMIX`. It
     * shares `hasStartedGeneration`, which is only ever set to true, so once either path has
     * started from promotion sparks, neither promotion path starts again for this presenter.
     */
    fun remixWallpaper(
        usePromotionSparks: Boolean,
        shouldRemix: Boolean,
        wallpaper: WallpaperDomain,
        tags: List<String>,
        mediaTypeForGeneration: PromptStrength,
        furtherInstruction: String
    ) {
        var remixId: String? = null

        suspend fun startRemix() {
            remixRepository.remixWallpaper(
                wallpaper,
                tags,
                mediaTypeForGeneration,
                furtherInstruction
            ).collect { state ->
                _imageGenerationState.update { state }
                if (state is GenerationState.Completed) remixId = state.id
            }
        }

        // The promotion branch ends the coroutine on its own, so the balance check below only runs
        // for paid remixes.
        scope.launch {
            if (usePromotionSparks) {
                // Waits for promotion sparks on the user document while no generation is running.
                userRepository.observeUser()
                    .takeWhile { _imageGenerationState.value == GenerationState.Idle }
                    .collectLatest { snapshot ->
                        val promotionSparks = snapshot?.get<Int?>("promotionSparks") ?: 0
                        Logger.info("GenerateImage: observeUserCoins: $promotionSparks")
                        if (promotionSparks <= 0 || hasStartedGeneration) return@collectLatest
                        Logger.info("GenerateImage: coin is enough")
                        delay(1000L)
                        if (imageGenerationState.value !is GenerationState.Idle) {
                            Logger.info("GenerateImage: remixGenerationState is not idle")
                            Logger.info("Already remixing image")
                        } else {
                            startRemix()
                            hasStartedGeneration = true
                        }
                    }
                return@launch
            }
            val coins = userCoins.first()
            if (coins == null || coins == 0) {
                _imageGenerationState.update {
                    GenerationState.Failed(NoRequestsRemaining.instance, type = GenerationType.REMIX)
                }
                return@launch
            }
            startRemix()
        }
    }

    /**
     * Set by both `logOut` and `deleteAccount`, and reset by `consumeLogoutCompleted`.
     */
    private val _logoutCompleted = MutableStateFlow(false)

    /** True once a log out has finished, until the UI consumes it. */
    val logoutCompleted: StateFlow<Boolean> = _logoutCompleted.asStateFlow()
    val signInState: StateFlow<LoadState> = _loginFlow.asStateFlow()
    val restorePurchaseState: StateFlow<LoadState> = _restorePurchaseState.asStateFlow()

    /** The state of the last purchase, subscription or sparks. */
    val loadState: StateFlow<LoadState> = _purchaseState.asStateFlow()
    val sparksOfferingState: StateFlow<OfferingsState> = _sparksOfferingState.asStateFlow()
    val mainOfferingState: StateFlow<OfferingsState> = _mainOfferingState.asStateFlow()
    val isPremium: StateFlow<Boolean> = _isPremium.asStateFlow()
    /**
     * Reads false until the preference flow emits, since it is shared eagerly with a false initial
     * value.
     */
    val fitWallpaper: StateFlow<Boolean> = sessionRepository.fitWallpaperToScreen.stateIn(scope, SharingStarted.Eagerly, false)
    /**
     * Starts false, so the UI treats the user as signed out until the gateway emits.
     */
    val isLoggedIn: StateFlow<Boolean> = authGateway.observeAuthenticated().stateIn(scope, SharingStarted.Eagerly, false)

    private val _appState = MutableStateFlow(AppState())

    /** The paywall features and offer text the server gives, read by the startup tasks. */
    val appState: StateFlow<AppState> = _appState.asStateFlow()

    /**
     * Replaces the whole app state with the fetched one instead of merging fields.
     */
    private suspend fun runStartupTasks() {
        _appState.update { appRepository.fetchAppState() }
    }

    fun consumeLogoutCompleted() {
        _logoutCompleted.update { false }
    }

    /** Leaves the sign-in step signed out: the sheet shows its button again. */
    fun skipSignIn() {
        _loginFlow.update { LoadState.None }
    }

    /**
     * The sign-in state and the completion flag change only after `logout` returns.
     */
    fun logOut() {
        scope.launch {
            authGateway.logout()
            _loginFlow.update { LoadState.None }
            _logoutCompleted.update { true }
        }
    }

    /**
     * A failed deletion is only logged; the user is still shown as logged out and the completion
     * flag is still raised.
     */
    fun deleteAccount() {
        scope.launch {
            runCatching { authGateway.deleteAccount() }
                .onFailure { Logger.error(exception = it) { "Error deleting account ${it.message}" } }
            _loginFlow.update { LoadState.None }
            _logoutCompleted.update { true }
        }
    }

    fun toggleFitWallpaper(fit: Boolean) {
        // Launched so the UI can call it from non-suspending code; `fitWallpaper` updates once the
        // preference flow emits.
        scope.launch { sessionRepository.setFitWallpaperToScreen(fit) }
    }

    fun resetRemixState() {
        // Returning to `Idle` lets a later promotion-spark call wait again, since its `takeWhile`
        // stops at the first non-`Idle` state.
        _imageGenerationState.update { GenerationState.Idle }
    }

    fun resetSparkPurchaseState() {
        // Clears the last purchase result so the next purchase starts from `None`.
        _purchaseState.update { LoadState.None }
    }

    /** Buys [pkg] through the store; a completed purchase is granted by the backend. */
    fun purchaseSparks(pkg: Package) {
        // Set synchronously before the store sheet opens. A store error ends in `Error`, while
        // success goes through `onPurchaseCompleted` before `Success`.
        _purchaseState.update { LoadState.Loading }
        Purchases.sharedInstance.purchase(
            pkg,
            onError = { error, _ -> _purchaseState.update { LoadState.Error(error.message, true) } },
            onSuccess = { transaction, _ -> onPurchaseCompleted(transaction) },
        )
    }

    fun submitReport(id: String, type: WallpaperType, request: ReportRequest) {
        // Builds a `ReportContent` and invokes it in the scope; errors are not mapped to any state
        // the UI reads.
        scope.launch { ReportContent(type, appRepository, id, request.report, request)() }
    }
}
