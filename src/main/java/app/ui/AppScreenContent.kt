/*
 * Renders the root navigation's current child screen in a Compose column, with a generation panel
 * above it and a swipe-dismissable snackbar host anchored to the bottom of the enclosing box. The
 * caller builds one instance with the shared states and callbacks, then calls invoke with a child
 * scope, and renderChild picks the screen from that child's config value. Screen callbacks go
 * through companion helpers, which first write shared MutableState holders such as the wallpaper
 * or remix requirements and then call the RootNavigationPresenter. Restoring a purchase and
 * leaving the paywall after success both call presenter.refreshPurchases, and the paywall also
 * receives purchase and subscription managers through composition locals.
 */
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
 * Holds everything the child screens share: the MutableState fields are written here
 * (aboutSheetVisible, wallpaperRequirements, remixRequirements) or handed to GenerationPanel
 * (outOfSparksDialog), while the State fields are only read during composition.
 */
internal class AppScreenContent(
    private val scope: BoxScope,
    private val snackbarSwipeState: SwipeToDismissBoxState,
    private val presenter: RootNavigationPresenter,
    private val onSignInRequest: () -> Unit,
    private val isLoggedIn: State<Boolean>,
    private val openPaywall: (String) -> Unit,
    private val aboutSheetVisible: MutableState<Boolean>,
    private val liveWallpaperScreen: @Composable (String, SnackbarHostState) -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val generationState: State<GenerationState>,
    private val outOfSparksDialog: MutableState<PurchaseErrorType>,
    private val remixRequirements: MutableState<RemixRequirements?>,
    private val wallpaperRequirements: MutableState<Pair<String, String>?>,
    private val offeringsState: State<OfferingsState>,
    private val sparkCoins: State<Int?>,
    private val restoreState: State<LoadState>
) {
    /**
     * Public entry point; it only delegates to renderChild.
     */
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
            // The generation value is read once here to drive AnimatedVisibility: GenerationPanel
            // is shown for any state other than GenerationState.Progress, and the show and hide
            // are animated.
            val generation = readGenerationState(generationState)
            AnimatedVisibility(visible = generation !is GenerationState.Progress) {
                GenerationPanel(
                    presenter = presenter,
                    outOfSparksDialog = outOfSparksDialog,
                    generationState = generationState,
                    remixRequirements = remixRequirements,
                    wallpaperRequirements = wallpaperRequirements,
                )
            }
            val fillWidth = Modifier.fillMaxWidth()
            // The screen is chosen by the child's config value; getConfigValue is read again below
            // to pick the snackbar's bottom padding.
            when (val screen = child.getConfigValue()) {
                is RootChild.Home -> {
                    // The menu click sets aboutSheetVisible to true. The generate lambda maps
                    // fastMode onto the presenter's regenerate flag, so prompt "sunset", fastMode
                    // true and model "m" store ("sunset", "m") in wallpaperRequirements and then
                    // call generateWallpaper(regenerate = true, prompt = "sunset", style = "m").
                    UnusedHomeScreen(
                        presenter = screen.presenter,
                        onMenuClick = { setFlag(aboutSheetVisible) },
                        sparkCoins = readIntegerValue(sparkCoins),
                        isFullScreen = readGenerationState(generationState) !is GenerationState.Progress,
                        launchSignInSheet = onSignInRequest,
                        navigateToPaywallScreen = openPaywall,
                        payWallDataState = readOfferings(offeringsState),
                        modifier = fillWidth,
                        generateWallpaper = { prompt: String, fastMode: Boolean, model: String ->
                            generateWallpaper(presenter, wallpaperRequirements, prompt, fastMode, model)
                        }
                    )
                }

                is RootChild.Preview -> {
                    // The remix callback stores the requirements before asking the presenter to
                    // remix. A null paywall source from launchPaywallSheet falls back to "main",
                    // so openPaywall always receives a non-null string.
                    ImagePreviewScreen(
                        remixWallpaper = { applyRemixRequirements(presenter, remixRequirements, it) },
                        reportWallpaper = presenter::submitReport,
                        launchSignInSheet = onSignInRequest,
                        updateSparkPurchaseSheetVisibility = { onSparksRequest(openPaywall, onSignInRequest, isLoggedIn, it) },
                        viewModel = screen.component,
                        isEmbedded = readGenerationState(generationState) !is GenerationState.Progress,
                        payWallDataState = readOfferings(offeringsState),
                        launchPaywallSheet = { openPaywall(it ?: "main") }
                    )
                }

                is RootChild.List -> {
                    NewListScreen(
                        component = screen.component,
                        openPaywall = openPaywall,
                        isLoading = readGenerationState(generationState) !is GenerationState.Progress,
                        modifier = fillWidth,
                        onSignInRequest = onSignInRequest
                    )
                }

                RootChild.Loading -> TODO()
                is RootChild.LiveWallpaper -> {
                    // The live wallpaper screen gets the shared snackbarHostState, so its messages
                    // appear in the same bottom host as the other screens' messages.
                    liveWallpaperScreen(screen.wallpaperId, snackbarHostState)
                }

                RootChild.Licences -> {
                    // The libraries are read through a delegated state from rememberLibraries, so
                    // the container receives the remembered value whenever it changes.
                    val libraries by rememberLibraries { readLibrariesDefinitions() }
                    LibrariesContainer(libraries, Modifier.fillMaxWidth().statusBarsPadding())
                }

                is RootChild.Paywall -> {
                    // Offerings are read once here, so the purchase manager's plans and the
                    // PayWallScreen data come from the same snapshot.
                    val offerings = readOfferings(
                        offeringsState
                    )
                    // Plans are the subscription packages only when the offerings are Loaded; any
                    // other state yields an empty list instead of null.
                    val plans = (offerings as? OfferingsState.Loaded)?.subscriptionPackages.orEmpty()
                    CompositionLocalProvider(
                        LocalPurchaseManager provides PaywallPurchaseManager(screen.component, { plans }, presenter::refreshPurchases),
                        LocalSubscriptionManager provides StoreSubscriptionManager(LocalLinkHandler.current),
                    ) {
                    // Plain back only leaves the paywall; restore only refreshes purchases and
                    // stays; a successful purchase leaves and then refreshes.
                    PayWallScreen(
                        viewModel = screen.component,
                        updateSparkPurchaseSheetVisibility = { onSparksRequest(openPaywall, onSignInRequest, isLoggedIn, it) },
                        restorePurchase = { reloadPurchases(presenter) },
                        payWallDataState = offerings,
                        restorePurchaseState = readLoadState(restoreState),
                        onBackPressed = presenter::onBackClicked,
                        onSuccessBackPress = { leaveAndReloadPurchases(presenter) }
                    )
                    }
                }
            }
        }
        // The host sits outside the Column and is aligned to BottomCenter through the enclosing
        // BoxScope, which is why scope is a constructor field. It is raised 65 dp on the Home
        // screen and 0 dp elsewhere, plus the navigation bar inset.
        SwipeToDismissBox(
            state = snackbarSwipeState,
            backgroundContent = {},
            modifier = with(scope) { Modifier.align(Alignment.BottomCenter) }
                .padding(bottom = (if (child.getConfigValue() is RootChild.Home) 65 else 0).dp)
                .navigationBarsPadding()
        ) {
            SnackbarHost(hostState = snackbarHostState)
        }
    }

    companion object {
        /**
         * Leaves the paywall before reloading the purchases. reloadPurchases only reloads and does
         * not leave.
         */
        private fun leaveAndReloadPurchases(navigationPresenter: RootNavigationPresenter) {
            navigationPresenter.onBackClicked()
            navigationPresenter.refreshPurchases()
        }

        /**
         * Used as the paywall's restore action: it refreshes purchases without changing the
         * screen.
         */
        private fun reloadPurchases(navigationPresenter: RootNavigationPresenter) {
            navigationPresenter.refreshPurchases()
        }

        /**
         * The pair is (prompt, model). The log line is built after the write, so it reads back the
         * value just stored.
         */
        private fun setGenerateRequirement(
            wallpaperRequirements: MutableState<Pair<String, String>?>,
            requirement: Pair<String, String>
        ) {
            wallpaperRequirements.setValue(value = requirement)
            Logger.log("Setting generate wallpaper requirement ${describeGenerateRequirement(flag = wallpaperRequirements)}")
        }

        /**
         * Sets only true; nothing in this class sets the flag back to false.
         */
        private fun setFlag(flag: MutableState<Boolean>) {
            flag.setValue(value = true)
        }

        /**
         * Writes the remix requirements first and then logs them, read back from the holder.
         */
        private fun setRemixRequirements(
            remixRequirements: MutableState<RemixRequirements?>,
            requirements: RemixRequirements
        ) {
            remixRequirements.setValue(value = requirements)
            Logger.log("Setting remix requirements ${describeRemixRequirements(flag = remixRequirements)}")
        }

        private fun generateWallpaper(
            navigationPresenter: RootNavigationPresenter,
            wallpaperRequirements: MutableState<Pair<String, String>?>,
            prompt: String,
            regenerate: Boolean,
            model: String
        ) {
            // The requirement is recorded before generateWallpaper is called, so the flag already holds
            // this prompt and model when generation starts.
            setGenerateRequirement(wallpaperRequirements = wallpaperRequirements, prompt to model)
            // Generation from the Home screen is always started with usePromotionSparks set to
            // false.
            navigationPresenter.generateWallpaper(
                usePromotionSparks = false,
                regenerate = regenerate,
                prompt = prompt,
                style = model,
            )
        }

        /**
         * The Quadruple's parts map in order to wallpaper, furtherInstruction, tags and
         * mediaTypeForGeneration.
         */
        private fun applyRemixRequirements(
            navigationPresenter: RootNavigationPresenter,
            remixRequirements: MutableState<RemixRequirements?>,
            requirements: RemixRequirements
        ) {
            // The requirements are stored before the presenter call, the same order
            // generateWallpaper uses.
            setRemixRequirements(remixRequirements = remixRequirements, requirements)
            // Starts the remix without navigating to generation; its banner shows the progress.
            navigationPresenter.remixWallpaper(
                usePromotionSparks = false,
                wallpaper = requirements.first,
                furtherInstruction = requirements.second,
                tags = requirements.third,
                mediaTypeForGeneration = requirements.fourth,
                shouldRemix = false
            )
        }

        /**
         * The outcome depends only on isLoggedIn. If sparks are available, "sparks" is sent to
         * openPaywall; otherwise onSignInRequest runs.
         */
        private fun onSparksRequest(
            openPaywall: (String) -> Unit,
            onSignInRequest: () -> Unit,
            isLoggedIn: State<Boolean>,
            it: Boolean
        ) {
            // A logged-in user is sent to the paywall with the source "sparks"; anyone else is
            // shown the sign-in request instead.
            when {
                readLoggedIn(state = isLoggedIn) -> openPaywall.invoke("sparks")
                else -> onSignInRequest.invoke()
            }
        }
    }
}
