/*
 * Hosts the root screen's composition state and wires it to the root navigation presenter.
 * AppScreenHost collects the presenter's flows into Compose State, keeps the sheet and dialog
 * flags, and passes them all to AppScreen. A spark request from that screen either opens
 * SparkPurchaseSheet over it or pushes a paywall config onto the stack. SparkPurchaseSheet finds
 * spark packs through sparkProducts and sparkPackage, which turn an OfferingsState into a listable
 * DataState or a single package. ScreenContent forwards the same states to AppScreenContent for
 * the active stack child, and onLoadStateChanged turns a failed purchase's dialog into the shared
 * error-dialog state.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import app.generation.GenerationState
import app.generation.LoadState
import app.generation.ErrorDialogType
import app.rootnavigation.RootChild
import app.rootnavigation.RootNavigationPresenter
import app.subscription.OfferingsState
import com.arkivanov.decompose.Child
import com.arkivanov.decompose.ExperimentalDecomposeApi
import com.arkivanov.decompose.extensions.compose.stack.animation.StackAnimation
import com.arkivanov.decompose.extensions.compose.stack.animation.fade
import com.arkivanov.decompose.extensions.compose.stack.animation.predictiveback.predictiveBackAnimation
import com.arkivanov.decompose.extensions.compose.stack.animation.stackAnimation
import com.arkivanov.essenty.backhandler.BackHandler
import platform.SystemInfo
import app.billing.DataState
import app.generation.PromptStrength
import app.model.WallpaperDomain
import subscription.PaywallPackage
import ui.about.Quadruple
import ui.about.RenderSparkSheet
import ui.about.SparkSheetType

/** The root stack's active child, as the root screen receives it. */
typealias RootChildScope = Child.Created<RootNavigationPresenter.Config, RootChild>

/**
 * Despite its name, this returns the created RootChild, not the Config it was built from.
 */
fun RootChildScope.getConfigValue(): RootChild = instance

/** Screens fade into each other; a back gesture pops the stack through [onBack] while it animates. */
@OptIn(ExperimentalDecomposeApi::class)
fun backGestureAnimation(
    backHandler: BackHandler,
    onBack: () -> Unit,
): StackAnimation<RootNavigationPresenter.Config, RootChild> =
    predictiveBackAnimation(backHandler = backHandler, fallbackAnimation = stackAnimation(fade()), onBack = onBack)

/**
 * Holds the root screen's state (the about sheet, the generation and remix requests, the dialogs) and shows
 * [AppScreen] over the presenter's flows.
 */
@Composable
fun AppScreenHost(
    presenter: RootNavigationPresenter,
    systemInfo: SystemInfo,
    snackbarHostState: SnackbarHostState,
    onSignInRequest: () -> Unit,
    liveWallpaperScreen: @Composable (String, SnackbarHostState) -> Unit,
) {
    // Saved with rememberSaveable, so the about sheet stays open across a configuration change;
    // the dialog and requirement states below use plain remember and return to their initial
    // values at that point.
    val aboutSheetVisible = rememberSaveable { mutableStateOf(false) }
    val outOfSparksDialog = remember { mutableStateOf<PurchaseErrorType>(ErrorDialogType.None) }
    val remixRequirements = remember { mutableStateOf<RemixRequirements?>(null) }
    val wallpaperRequirements = remember { mutableStateOf<Pair<String, String>?>(null) }
    // Each collectAsState subscribes this composable to a presenter flow, so a new emission
    // recomposes whatever reads that State.
    val restoreState = presenter.restorePurchaseState.collectAsState()
    val isLoggedIn = presenter.isLoggedIn.collectAsState()
    val generationState = presenter.imageGenerationState.collectAsState()
    val offerings = presenter.mainOfferingState.collectAsState()
    val sparkCoins = presenter.userCoins.collectAsState()
    val fitWallpaper = presenter.fitWallpaper.collectAsState()
    val sparkSheetVisible = rememberSaveable { mutableStateOf(false) }
    Box(Modifier.fillMaxSize()) {
        // States are passed as State objects rather than values, so their values are read inside
        // AppScreen rather than here.
        AppScreen(
            presenter,
            systemInfo,
            aboutSheetVisible,
            onSignInRequest,
            {},
            outOfSparksDialog,
            restoreState,
            rememberSwipeToDismissBoxState(),
            isLoggedIn,
            // A "sparks" request opens the sheet that sells spark packs; any other opens the paywall.
            { if (it == "sparks") sparkSheetVisible.value = true else presenter.navigateTo(RootNavigationPresenter.Config.Paywall(it)) },
            liveWallpaperScreen,
            snackbarHostState,
            generationState,
            remixRequirements,
            wallpaperRequirements,
            offerings,
            sparkCoins,
            restoreState,
            fitWallpaper,
        ).renderContent()
        // Drawn after AppScreen in the same Box, so the sheet sits above it; dismissing sets the
        // flag to false, which removes the sheet from composition.
        if (sparkSheetVisible.value) SparkPurchaseSheet(presenter) { sparkSheetVisible.value = false }
    }
}

/** The sparks sheet's Purchase form: the "sparks" offering's packs, bought through the root presenter. */
@Composable
private fun SparkPurchaseSheet(presenter: RootNavigationPresenter, onDismiss: () -> Unit) {
    // Reads sparksOfferingState, not the mainOfferingState that AppScreenHost passes on, so the
    // sheet lists the spark offering's packs.
    val sparks = presenter.sparksOfferingState.collectAsState().value
    // If no pack matches the chosen id, or the offerings are in the Error state, sparkPackage
    // returns null and the purchase is skipped without feedback.
    RenderSparkSheet(
        SparkSheetType.Purchase,
        presenter.loadState.collectAsState().value,
        presenter::resetSparkPurchaseState,
        { id -> sparkPackage(sparks, id)?.let { presenter.purchaseSparks(it.data) } },
        presenter::refreshPurchases,
        sparkProducts(sparks),
        onDismissRequest = onDismiss,
    )
}

/** Shows the screen of the root stack's active [child] with the generation panel and the snackbar host. */
@Composable
fun ScreenContent(
    child: RootChildScope,
    restoreState: State<LoadState>,
    snackbarSwipeState: androidx.compose.material3.SwipeToDismissBoxState,
    presenter: RootNavigationPresenter,
    onSignInRequest: () -> Unit,
    isLoggedIn: State<Boolean>,
    openPaywall: (String) -> Unit,
    aboutSheetVisible: MutableState<Boolean>,
    liveWallpaperScreen: @Composable (String, SnackbarHostState) -> Unit,
    snackbarHostState: SnackbarHostState,
    generationState: State<GenerationState>,
    outOfSparksDialog: MutableState<PurchaseErrorType>,
    remixRequirements: MutableState<RemixRequirements?>,
    wallpaperRequirements: MutableState<Pair<String, String>?>,
    offerings: State<OfferingsState>,
    sparkCoins: State<Int?>,
) {
    Box(Modifier.fillMaxSize()) {
        // AppScreenContent is built with this Box's scope and the shared states, then invoked with
        // the active child.
        AppScreenContent(
            this,
            snackbarSwipeState,
            presenter,
            onSignInRequest,
            isLoggedIn,
            openPaywall,
            aboutSheetVisible,
            liveWallpaperScreen,
            snackbarHostState,
            generationState,
            outOfSparksDialog,
            remixRequirements,
            wallpaperRequirements,
            offerings,
            sparkCoins,
            restoreState,
        ).invoke(child)
    }
}

/** A failed purchase that carries a dialog opens that dialog; the purchase state is then cleared. */
fun onLoadStateChanged(
    loadState: State<LoadState>,
    errorDialog: MutableState<ErrorDialogType>,
    presenter: RootNavigationPresenter,
) {
    val state = loadState.value
    // Any state other than an Error carrying a dialog leaves both the dialog state and the
    // presenter untouched.
    if (state is LoadState.Error) {
        state.dialog?.let { dialog ->
            errorDialog.value = dialog.type
            // The purchase state is reset only after the dialog type has been copied out.
            presenter.resetSparkPurchaseState()
        }
    }
}

/**
 * This is an ordinary extension, not the delegate operator, which also takes a receiver object and
 * a property; it just assigns value.
 */
internal fun <T> MutableState<T>.setValue(value: T) {
    this.value = value
}

/**
 * These readers return the State's current value; called during composition, the read still
 * subscribes the calling scope to changes.
 */
internal fun readGenerationState(state: State<GenerationState>): GenerationState = state.value

internal fun readIntegerValue(state: State<Int?>): Int? = state.value

internal fun readOfferings(state: State<OfferingsState>): OfferingsState = state.value

internal fun readLoadState(state: State<LoadState>): LoadState = state.value

internal fun readLoggedIn(state: State<Boolean>): Boolean = state.value

/**
 * A null requirement yields the text "null", since toString is applied to the nullable value.
 */
internal fun describeGenerateRequirement(flag: State<Pair<String, String>?>): String = flag.value.toString()

internal fun describeRemixRequirements(flag: State<RemixRequirements?>): String = flag.value.toString()

/** The open-source licences the licences screen lists. */
internal suspend fun readLibrariesDefinitions(): String = AboutLibrariesLoader()

/** The out-of-sparks flag and the purchase error guide read one dialog type. */
typealias PurchaseErrorType = ErrorDialogType

/** What a remix asks for: the wallpaper, the prompt, the styles and the prompt strength. */
typealias RemixRequirements = Quadruple<WallpaperDomain, String, List<String>, PromptStrength>

/** The spark packs the store offers, as the sparks sheet lists them. */
internal fun sparkProducts(state: OfferingsState): DataState<List<PaywallPackage>> = when (state) {
    is OfferingsState.Loaded -> DataState.Content(state.sparkPackages)
    is OfferingsState.Error -> DataState.Error(state.message)
}

/**
 * Matches the product id against each pack's data.identifier and returns the first hit; for
 * example, the id "pack_100" in a Loaded state with no pack of that identifier yields null.
 */
internal fun sparkPackage(state: OfferingsState, productId: String): PaywallPackage? =
    (state as? OfferingsState.Loaded)?.sparkPackages?.find { it.data.identifier == productId }
