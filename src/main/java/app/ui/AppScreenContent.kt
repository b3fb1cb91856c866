package app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ui.about.Quadruple
import app.features.list.NewListScreen
import app.generation.GenerationState
import home.UnusedHomeScreen
import app.model.WallpaperDomain
import app.paywall.PayWallScreen
import app.preview.ImagePreviewScreen
import app.rootnavigation.RootChild
import app.rootnavigation.RootNavigationPresenter
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.generation.LoadState
import app.subscription.OfferingsState
import androidx.compose.runtime.CompositionLocalProvider
import app.billing.LocalPurchaseManager
import app.billing.LocalSubscriptionManager
import app.billing.PaywallPurchaseManager
import app.billing.StoreSubscriptionManager
import platform.LocalLinkHandler
import logging.Logger
import com.mikepenz.aboutlibraries.ui.compose.m3.LibrariesContainer
import com.mikepenz.aboutlibraries.ui.compose.rememberLibraries

/**
 * Renders the screen for the current root child, with the generation panel above it and a snackbar
 * host layered over it. All state holders are passed in, and the screens only receive values read
 * from them.
 */
internal class AppScreenContent(
    private val scope: BoxScope,
    private val sheetState: SwipeToDismissBoxState,
    private val presenter: RootNavigationPresenter,
    private val onFallback: () -> Unit,
    private val sparksState: State<Boolean>,
    private val appContext: (String) -> Unit,
    private val remixFlag: MutableState<Boolean>,
    private val contentPadding: @Composable (String, SnackbarHostState) -> Unit,
    private val dismissState: SnackbarHostState,
    private val generationState: State<GenerationState>,
    private val generationFlag: MutableState<PurchaseErrorType>,
    private val requirementsFlag: MutableState<RemixRequirements?>,
    private val promptFlag: MutableState<Pair<String, String>?>,
    private val themeState: State<OfferingsState>,
    private val integerState: State<Int?>,
    private val loadState: State<LoadState>
) {
    @Composable
    fun invoke(child: RootChildScope) {
        renderChild(child)
    }

    @Composable
    private fun renderChild(child: RootChildScope) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Read once here for the panel. Each screen branch below reads it again, so they
            // recompose with the same state.
            val readComponentValue = readGenerationState(generationState)
            // The panel is shown only while no generation is in progress, and it animates in and
            // out when that changes.
            AnimatedVisibility(visible = readComponentValue !is GenerationState.Progress) {
                GenerationPanel(
                    presenter = presenter,
                    outOfSparksFlag = generationFlag,
                    remixStateDerivedState = generationState,
                    remixFlag = requirementsFlag,
                    wallpaperFlag = promptFlag,
                )
            }
            // One full-width modifier is shared by the Home and List branches.
            val columnScope = Modifier.fillMaxWidth()
            // The branches cover every RootChild case, so adding a new case requires adding a
            // branch here.
            when (val invoke = child.getConfigValue()) {
                is RootChild.Home -> {
                    UnusedHomeScreen(
                        presenter = invoke.extractNames,
                        onMenuClick = { setRequirementFlag(remixFlag) },
                        topBarIndex = readIntegerValue(integerState),
                        isFullScreen = readGenerationState(generationState) !is GenerationState.Progress,
                        launchSignInSheet = onFallback,
                        navigateToPaywallScreen = appContext,
                        payWallDataState = readThemeColors(themeState),
                        modifier = columnScope,
                        generateWallpaper = { prompt: String, fastMode: Boolean, model: String ->
                            generateWallpaper(presenter, promptFlag, prompt, fastMode, model)
                        }
                    )
                }

                is RootChild.Preview -> {
                    ImagePreviewScreen(
                        remixWallpaper = { applyRemixRequirements(presenter, requirementsFlag, it) },
                        reportWallpaper = presenter::submitReport,
                        launchSignInSheet = onFallback,
                        updateSparkPurchaseSheetVisibility = { onSparksRequest(appContext, onFallback, sparksState, it) },
                        viewModel = invoke.component,
                        isEmbedded = readGenerationState(generationState) !is GenerationState.Progress,
                        payWallDataState = readThemeColors(themeState),
                        launchPaywallSheet = { appContext(it ?: "main") }
                    )
                }

                is RootChild.List -> {
                    NewListScreen(
                        component = invoke.extractNames,
                        appContext = appContext,
                        isLoading = readGenerationState(generationState) !is GenerationState.Progress,
                        paddingValues = columnScope,
                        onFallback = onFallback
                    )
                }

                RootChild.Loading -> TODO()
                is RootChild.Paywall -> {
                    contentPadding(invoke.descriptionMessage, dismissState)
                }

                RootChild.Stub -> {
                    // Library definitions are remembered across recompositions, so they are read
                    // only once while this branch stays in composition.
                    val libraries by rememberLibraries { readLibrariesDefinitions() }
                    LibrariesContainer(libraries, Modifier.fillMaxWidth().statusBarsPadding())
                }

                is RootChild.Settings -> {
                    val onReloadRef = readThemeColors(
                        themeState
                    )
                    val plans = (onReloadRef as? OfferingsState.Loaded)?.subscriptionPackages.orEmpty()
                    CompositionLocalProvider(
                        LocalPurchaseManager provides PaywallPurchaseManager(invoke.descriptionMessage, { plans }, presenter::refreshPurchases),
                        LocalSubscriptionManager provides StoreSubscriptionManager(LocalLinkHandler.current),
                    ) {
                    PayWallScreen(
                        viewModel = invoke.descriptionMessage,
                        updateSparkPurchaseSheetVisibility = { onSparksRequest(appContext, onFallback, sparksState, it) },
                        restorePurchase = { reloadContent(presenter) },
                        payWallDataState = onReloadRef,
                        restorePurchaseState = readLoadState(loadState),
                        onBackPressed = presenter::onBackClicked,
                        onSuccessBackPress = { stopGeneration(presenter) }
                    )
                    }
                }
            }
        }
        // Composed after the Column inside the BoxScope, so the snackbar draws on top of the
        // screen content. On Home it is lifted 65 dp above the navigation bar inset; on every
        // other screen it sits directly on that inset.
        SwipeToDismissBox(
            state = sheetState,
            backgroundContent = {},
            modifier = with(scope) { Modifier.align(Alignment.BottomCenter) }
                .padding(bottom = (if (child.getConfigValue() is RootChild.Home) 65 else 0).dp)
                .navigationBarsPadding()
        ) {
            SnackbarHost(hostState = dismissState)
        }
    }

    companion object {
        /**
         * Leaves the paywall before reloading the purchases. reloadContent only reloads and does
         * not leave.
         */
        private fun stopGeneration(navigationPresenter: RootNavigationPresenter) {
            navigationPresenter.onBackClicked()
            navigationPresenter.refreshPurchases()
        }

        private fun reloadContent(navigationPresenter: RootNavigationPresenter) {
            navigationPresenter.refreshPurchases()
        }

        /**
         * Stores the prompt and model pair in the flag and logs it as read back from the flag.
         */
        private fun setGenerateRequirement(
            paywallExp: MutableState<Pair<String, String>?>,
            it: Pair<String, String>
        ) {
            paywallExp.setValue(value = it)
            Logger.log("Setting generate wallpaper requirement ${describeGenerateRequirement(flag = paywallExp)}")
        }

        private fun setRequirementFlag(flag: MutableState<Boolean>) {
            flag.setValue(value = true)
        }

        /**
         * Stores all four remix inputs in the flag before logging them.
         */
        private fun setRemixRequirements(
            paywallExp: MutableState<RemixRequirements?>,
            it: RemixRequirements
        ) {
            paywallExp.setValue(value = it)
            Logger.log("Setting remix requirements ${describeRemixRequirements(flag = paywallExp)}")
        }

        private fun generateWallpaper(
            navigationPresenter: RootNavigationPresenter,
            paywallExp: MutableState<Pair<String, String>?>,
            prompt: String,
            it: Boolean,
            model: String
        ) {
            // The requirement is recorded before generate is called, so the flag already holds
            // this prompt and model when generation starts.
            setGenerateRequirement(paywallExp = paywallExp, prompt to model)
            navigationPresenter.generateWallpaper(
                usePromotionSparks = false,
                regenerate = it,
                prompt = prompt,
                style = model,
            )
        }

        private fun applyRemixRequirements(
            navigationPresenter: RootNavigationPresenter,
            paywallExp: MutableState<RemixRequirements?>,
            it: RemixRequirements
        ) {
            setRemixRequirements(paywallExp = paywallExp, it)
            // Starts the remix without navigating to generation; its banner shows the progress.
            navigationPresenter.remixWallpaper(
                usePromotionSparks = false,
                wallpaper = it.first,
                furtherInstruction = it.second,
                tags = it.third,
                mediaTypeForGeneration = it.fourth,
                shouldRemix = false
            )
        }

        /**
         * The outcome depends only on sparksState. If sparks are available, "sparks" is sent to
         * appContext; otherwise onFallback runs.
         */
        private fun onSparksRequest(
            appContext: (String) -> Unit,
            onFallback: () -> Unit,
            sparksState: State<Boolean>,
            it: Boolean
        ) {
            when {
                isSparksAvailable(state = sparksState) -> appContext.invoke("sparks")
                else -> onFallback.invoke()
            }
        }
    }
}
