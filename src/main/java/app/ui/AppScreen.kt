/*
 * Composes the app's root screen: the presenter's child stack rendered through ScreenContent, with
 * an about sheet, purchase error guides and a sparks sheet layered after it. AppScreen gets its
 * state holders and callbacks from the caller and mostly forwards them. It writes only a few
 * MutableStates, through the companion helpers, and that is how sheets and dialogs close.
 * Presenter flows for load state and spark offerings are collected during composition. A keyed
 * effect reacts to load-state changes next to a saveable error-dialog state, and the about sheet
 * and spark overlays are composed only when their state values call for them.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier

import app.generation.ErrorDialogType
import app.generation.LoadState

import androidx.compose.material3.SwipeToDismissBoxState
import app.generation.GenerationState
import app.subscription.OfferingsState

import app.navigation.ChildStackContent

import app.paywall.ErrorDialogTypeConverter
import ui.about.RenderSparkSheet
import ui.about.SparkSheetType

import app.rootnavigation.RootNavigationPresenter

import platform.SystemInfo


import ui.about.AboutSheet
import ui.about.PurchaseErrorGuideDialog

/**
 * The caller owns every state holder passed in here. remixRequirements, wallpaperRequirements and
 * several others are only handed on to ScreenContent, while aboutSheetVisible and
 * outOfSparksDialog are also written from inside this class.
 */
class AppScreen(
    val presenter: RootNavigationPresenter,
    val systemInfo: SystemInfo,
    val aboutSheetVisible: MutableState<Boolean>,
    val onSignInRequest: () -> Unit,
    val content: @Composable () -> Unit,
    val outOfSparksDialog: MutableState<PurchaseErrorType>,
    val restoreState: State<LoadState>,
    val snackbarSwipeState: SwipeToDismissBoxState,
    val isLoggedIn: State<Boolean>,
    val openPaywall: (String) -> Unit,
    val liveWallpaperScreen: @Composable (String, SnackbarHostState) -> Unit,
    val snackbarHostState: SnackbarHostState,
    val generationState: State<GenerationState>,
    val remixRequirements: MutableState<RemixRequirements?>,
    val wallpaperRequirements: MutableState<Pair<String, String>?>,
    val offerings: State<OfferingsState>,
    val sparkCoins: State<Int?>,
    val statusFlag4: State<LoadState>,
    val fitWallpaper: State<Boolean>
) {
    /**
     * Each recomposition reads aboutSheetVisible, outOfSparksDialog and the collected flows, so a
     * write to any of them re-evaluates which overlays are composed.
     */
    @Composable
    fun renderContent() {
        // The back gesture is wired to presenter.onBackClicked so swipe-back pops the same stack that is
        // rendered here.
        ChildStackContent(
            presenter.childStack,
            Modifier.fillMaxSize(),
            backGestureAnimation(presenter.backHandler, presenter::onBackClicked)
        ) { child ->
            ScreenContent(
                child,
                restoreState,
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
                sparkCoins
            )
        }
        // The sheet exists only while aboutSheetVisible is true; its toggle callback writes straight back
        // into that flag.
        if (aboutSheetVisible.value) {
            // Only the sign-in action hides the sheet, after running onSignInRequest. The other
            // actions go straight to the presenter and leave the sheet open.
            AboutSheet(
                systemInfo,
                aboutSheetVisible.value,
                { applyToggle(aboutSheetVisible, it) },
                true,
                isLoggedIn = isLoggedIn.value,
                fitWallpaper = fitWallpaper.value,
                navigateToOssLicensesMenu = { openLicences(presenter) },
                confirmDeleteUserAccount = presenter::deleteAccount,
                onSignInClicked = { invokeAndHide(onSignInRequest, aboutSheetVisible) },
                toggleFitWallpaper = presenter::toggleFitWallpaper,
                onSignOutClicked = presenter::logOut,
                onRestorePurchases = presenter::refreshPurchases,
                appInfo = presenter.appInfo,
                content = content
            )
        }
        // Calling collectAsState without an initial value takes the StateFlow's current value, so
        // the first frame already holds real data.
        val loadStateState = presenter.loadState.collectAsState()
        val sparksState = presenter.sparksOfferingState.collectAsState()
        // The saver lets the dialog type survive recreation. createStatusState runs only when
        // nothing was restored, so a fresh start holds None.
        val errorDialog = rememberSaveable(stateSaver = ErrorDialogTypeConverter) { createStatusState() }
        // Restarts whenever the collected load state changes
        LaunchedEffect(readStateValue(loadStateState)) {
            // A change of key cancels a running call and starts a new one with the same three
            // arguments.
            onLoadStateChanged(loadStateState, errorDialog, presenter)
        }
        // The guide stays up while outOfSparksDialog holds any error; dismissing sets None, which removes it
        // on the next recomposition.
        if (outOfSparksDialog.value != ErrorDialogType.None) {
            // For OutOfSparks, both this guide and the spark sheet below are composed, and
            // dismissing either one clears the shared value and removes both.
            PurchaseErrorGuideDialog(
                outOfSparksDialog.value,
                readStateValue(loadStateState),
                onRestoreClick = presenter::refreshPurchases,
                onDismissRequest = { clearError(outOfSparksDialog) }
            )
        }
        // Running out of sparks opens the sparks sheet with its out-of-sparks message.
        if (outOfSparksDialog.value == ErrorDialogType.OutOfSparks) {
            // The purchase callback looks the id up in the current sparks offering. If
            // sparkPackage returns null, no purchase is started.
            RenderSparkSheet(
                SparkSheetType.OutOfSparks,
                readStateValue(loadStateState),
                presenter::resetSparkPurchaseState,
                { id -> sparkPackage(sparksState.value, id)?.let { presenter.purchaseSparks(it.data) } },
                presenter::refreshPurchases,
                sparkProducts(sparksState.value),
                onDismissRequest = { clearError(outOfSparksDialog) }
            )
        }
        // Composed on every pass, unlike the purchase guide above. It gets a fixed LoadState.None
        // and cannot be cancelled, so only onDismiss clears it back to NoneDialog.
        PurchaseErrorGuideDialog(
            errorDialog.value,
            LoadState.None,
            onDismissRequest = { resetStatus(errorDialog) }
        )
    }

    companion object {
        @JvmStatic
        fun createStatusState(): MutableState<ErrorDialogType> {
            // The explicit type argument lets the state hold any ErrorDialogType, not just the
            // inferred type of None.
            return mutableStateOf<ErrorDialogType>(ErrorDialogType.None)
        }

        /**
         * This sets outOfSparksDialog back to None, which ends both the guide and the spark sheet.
         */
        @JvmStatic
        fun clearError(status: MutableState<PurchaseErrorType>) {
            status.value = ErrorDialogType.None
        }

        @JvmStatic
        fun resetStatus(status: MutableState<ErrorDialogType>) {
            status.value = ErrorDialogType.None
        }

        /**
         * AboutSheet's requested visibility, true or false, is copied into the flag unchanged.
         */
        @JvmStatic
        fun applyToggle(flag: MutableState<Boolean>, value: Boolean) {
            flag.value = value
        }

        @JvmStatic
        fun openLicences(presenter: RootNavigationPresenter) {
            // Routes to the Licences destination through the root stack.
            presenter.navigateTo(RootNavigationPresenter.Config.Licences)
        }

        /**
         * Reading value inside composition makes the calling composable recompose when the state
         * changes.
         */
        @JvmStatic
        private fun readStateValue(state: State<LoadState>): LoadState {
            return state.value
        }

        /**
         * The flag is set only after action returns, so if the action throws, the sheet stays
         * visible.
         */
        @JvmStatic
        fun invokeAndHide(action: () -> Unit, status: MutableState<Boolean>) {
            action.invoke()
            status.value = false
        }
    }
}
