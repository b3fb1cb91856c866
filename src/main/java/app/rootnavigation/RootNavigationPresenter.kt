package app.rootnavigation

import app.auth.AuthGateway
import app.auth.SessionRepository
import app.generation.LoadState
import app.generation.GenerationError
import app.generation.GenerationState
import app.generation.GenerationType
import app.generation.ImageRepository
import app.generation.MediaType
import logging.Logger
import app.model.AuthState
import app.model.WallpaperDomain
import app.paywall.PurchaseManager
import app.paywall.metadataForPackage
import app.paywall.toPackageModel
import platform.SystemInfo
import platform.PlatformType
import app.purchases.PurchaseRepository
import app.startup.runStartupTasks
import app.subscription.OfferingsState
import app.user.UserRepository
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

class RootNavigationPresenter(
    componentContext: ComponentContext,
    private val scope: CoroutineScope,
    initialConfiguration: Config,
    val userCoins: StateFlow<Int?>,
    private val purchaseManager: PurchaseManager,
    private val purchaseRepository: PurchaseRepository,
    private val userRepository: UserRepository,
    private val sessionRepository: SessionRepository,
    private val authGateway: AuthGateway,
    private val platform: SystemInfo,
    private val imageRepository: ImageRepository,
) : ComponentContext by componentContext {

    sealed interface Config

    enum class AuthProvider { Google, Apple }

    private val navigation = StackNavigation<Config>()

    /**
     * With a null serializer, Decompose does not save or restore the navigation stack.
     */
    val childStack: Value<ChildStack<Config, Screen>> =
        childStack(
            source = navigation,
            serializer = null,
            initialConfiguration = initialConfiguration,
            childFactory = ::createScreen,
        )

    private val _loginFlow = MutableStateFlow<LoadState>(LoadState.None)
    private val _purchaseState = MutableStateFlow<LoadState>(LoadState.None)
    private val _restorePurchaseState = MutableStateFlow<LoadState>(LoadState.None)

    private val _imageGenerationState = MutableStateFlow<GenerationState>(GenerationState.Idle)
    val imageGenerationState: StateFlow<GenerationState> = _imageGenerationState.asStateFlow()

    /**
     * Both offering states start as an empty Loaded state. They stay that way if Purchases is
     * never configured.
     */
    private val _sparksOfferingState = MutableStateFlow<OfferingsState>(OfferingsState.Loaded())
    private val _mainOfferingState = MutableStateFlow<OfferingsState>(OfferingsState.Loaded())
    private val _isPremium = MutableStateFlow(false)
    private val _isEssentialOnly = MutableStateFlow(false)

    // Set once a generation has been started from promotion sparks, so later snapshots don't start another one.
    private var hasStartedGeneration = false

    private fun createScreen(config: Config, componentContext: ComponentContext): Screen =
        Screen(config, componentContext)

    fun navigateTo(config: Config) {
        navigation.pushNew(config)
    }

    fun pushToFront(config: Config) {
        navigation.bringToFront(config)
    }

    fun onBackClicked() {
        navigation.pop()
    }

    fun onLoginScreenError() {
        navigation.pop()
    }

    /**
     * Startup tasks run in their own coroutine, so subscription observation starts without waiting
     * for them to finish.
     */
    fun internalSetup() {
        scope.launch {
            runStartupTasks()
        }
        observeSubscriptionStatus()
    }

    private fun observeSubscriptionStatus() {
        scope.launch {
            // This runs again whenever the login state or the user id changes, and each run
            // fetches the offerings again. The user id value itself is not used.
            combine(sessionRepository.isLoggedIn, sessionRepository.userId) { isLoggedIn, _ ->
                if (Purchases.isConfigured) {
                    // getOfferings reports its result through callbacks, so the offering states
                    // may update after the entitlement flags below have been set.
                    Purchases.sharedInstance.getOfferings(
                        onError = { error ->
                            Logger.error("Error: ${error.message}\nUnderlyingErrorMessage: ${error.underlyingErrorMessage}")
                            _sparksOfferingState.update { OfferingsState.Error(error.message) }
                        },
                        onSuccess = { offerings ->
                            val sparksOffering = purchaseManager.getOffering(offerings, "sparks")
                            _sparksOfferingState.update {
                                // Spark packages are listed largest amount first. A missing
                                // "sparks" offering gives an empty list.
                                OfferingsState.Loaded(
                                    sparkPackages = sparksOffering?.let { offering ->
                                        offering.availablePackages
                                            .map { pkg -> toPackageModel(pkg, metadataForPackage(offering.metadata, pkg.identifier)) }
                                            .sortedWith(compareByDescending { it.amount })
                                    } ?: emptyList()
                                )
                            }
                            val defaultOffering = purchaseManager.getOffering(offerings, "default")
                            _mainOfferingState.update {
                                // Subscription packages keep the order in which the store returns
                                // them.
                                OfferingsState.Loaded(
                                    subscriptionPackages = defaultOffering?.let { offering ->
                                        offering.availablePackages
                                            .map { pkg -> toPackageModel(pkg, metadataForPackage(offering.metadata, pkg.identifier)) }
                                    } ?: emptyList()
                                )
                            }
                            Logger.info("Main Offering:  ${_mainOfferingState.value}")
                        }
                    )
                }
                // A logged-out user always gets an empty entitlement list, which clears both the
                // premium and the essential-only flags.
                val entitlements = if (!isLoggedIn) emptyList() else purchaseManager.getCurrentPurchases()
                _isPremium.update { !purchaseManager.isFreeUser(entitlements) }
                val hasEssentialLifetime = entitlements.contains("essential_lifetime")
                val hasEssential = entitlements.contains("essential")
                val hasPrime = entitlements.contains("prime_lifetime") || entitlements.contains("prime")
                // Essential-only means an essential or essential_lifetime entitlement without any
                // prime one, so having prime always overrides essential.
                _isEssentialOnly.update { (hasEssentialLifetime || hasEssential) && !hasPrime }
            }.collect()
        }
    }

    fun onPurchaseCompleted(transaction: StoreTransaction) {
        scope.launch {
            try {
                // first() throws on an empty productIds list, and that exception is reported
                // through handlePurchaseError like a failed sync.
                purchaseRepository.syncPurchase(transaction.productIds.first())
                _purchaseState.update { LoadState.Success }
            } catch (e: Exception) {
                handlePurchaseError(transaction, e)
            }
        }
    }

    private fun handlePurchaseError(transaction: StoreTransaction, error: Exception) {
        _purchaseState.update { LoadState.Error(error.message.orEmpty(), true) }
    }

    fun refreshPurchases() {
        scope.launch {
            runCatching {
                purchaseRepository.refreshPurchases()
                _restorePurchaseState.update { LoadState.Success }
            }.onFailure { e ->
                Logger.error(exception = e) { "Error refreshing purchase ${e.message}" }
                // The user sees a generic message here, and the exception details go only to the
                // log.
                _restorePurchaseState.update { LoadState.Error("Something went wrong!", true) }
            }
        }
    }

    fun onProviderError(message: String) {
        scope.launch {
            Logger.error("Login Error: $message")
            _loginFlow.update { LoadState.Error("Failed \u26a0\ufe0f", false) }
            // The error state stays visible for one second before the login screen is popped.
            delay(1.seconds)
            onLoginScreenError()
        }
    }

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
                    // Google sign-in on Android sends no nonce. On every other platform a null
                    // nonce makes requireNotNull throw inside this coroutine.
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

            result.fold(
                onSuccess = { userId = it },
                onFailure = { throwable ->
                    onProviderError("${throwable.message} Failed - 1 $authProvider")
                }
            )

            if (userId == null) {
                onProviderError("Failed - 2")
                return@launch
            }
            // Sign-in counts as successful only when the session also reports Authenticated, not
            // just when the gateway returns a user id.
            val authStatus = sessionRepository.observeAuthStatus().first()
            if (authStatus != AuthState.Authenticated) {
                onProviderError("Failed - 2")
            } else {
                _loginFlow.update { LoadState.Success }
                delay(1.seconds)
                // The login screen is popped on success too, after the success state has been
                // shown for one second.
                onLoginScreenError()
            }
        }
    }

    fun generateWallpaper(
        usePromotionSparks: Boolean,
        regenerate: Boolean,
        prompt: String,
        style: String
    ) {
        var generationId: String? = null

        suspend fun startGeneration() {
            generationId = imageRepository.generateWallpaper(regenerate, prompt, style)
        }

        scope.launch {
            if (usePromotionSparks) {
                // Waits for promotion sparks on the user document while no generation is running.
                userRepository.observeUserDocument()
                    .takeWhile { _imageGenerationState.value == GenerationState.Idle }
                    .collectLatest { snapshot ->
                        val promotionSparks = snapshot.get<Int?>("promotionSparks") ?: 0
                        Logger.info("GenerateImage: observeUserCoins: $promotionSparks")
                        // hasStartedGeneration is shared with remixWallpaper, so once either flow
                        // starts a promotion generation, later promotion requests from this
                        // presenter are ignored.
                        if (promotionSparks <= 0 || hasStartedGeneration) return@collectLatest
                        Logger.info("GenerateImage: coin is enough")
                        delay(1000L)
                        // The state is checked again after the delay because another generation
                        // may have started while this block was waiting.
                        if (imageGenerationState.value !is GenerationState.Idle) {
                            Logger.info("GenerateImage: imageGenerationState is not idle")
                            Logger.info("Already generating image")
                        } else {
                            startGeneration()
                            // The flag is set only after startGeneration returns, so if the call
                            // throws, a later snapshot can try again.
                            hasStartedGeneration = true
                        }
                    }
                return@launch
            }
            val coins = userCoins.first()
            // A null coin count is treated the same as zero, and the request fails with
            // NoRequestsRemaining instead of calling the repository.
            if (coins == null || coins == 0) {
                _imageGenerationState.update {
                    GenerationState.Error(GenerationError.NoRequestsRemaining, type = GenerationType.WALLPAPER)
                }
                return@launch
            }
            startGeneration()
        }
    }

    fun remixWallpaper(
        usePromotionSparks: Boolean,
        shouldRemix: Boolean,
        wallpaper: WallpaperDomain,
        tags: List<String>,
        mediaTypeForGeneration: MediaType,
        furtherInstruction: String
    ) {
        var remixId: String? = null

        suspend fun startRemix() {
            remixId = imageRepository.remixWallpaper(
                shouldRemix,
                wallpaper,
                tags,
                mediaTypeForGeneration,
                furtherInstruction
            )
        }

        scope.launch {
            if (usePromotionSparks) {
                // Waits for promotion sparks on the user document while no generation is running.
                userRepository.observeUserDocument()
                    .takeWhile { _imageGenerationState.value == GenerationState.Idle }
                    .collectLatest { snapshot ->
                        val promotionSparks = snapshot.get<Int?>("promotionSparks") ?: 0
                        Logger.info("GenerateImage: observeUserCoins: $promotionSparks")
                        // This uses the same shared flag as generateWallpaper, so one promotion
                        // start blocks both flows.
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
                    GenerationState.Error(GenerationError.NoRequestsRemaining, type = GenerationType.REMIX)
                }
                return@launch
            }
            startRemix()
        }
    }
}
