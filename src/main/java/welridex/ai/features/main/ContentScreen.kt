/*
 * Builds the activity's Compose UI: it styles the system bars, turns presenter state into Toasts,
 * and shows the root screen with a Google sign-in bottom sheet over it. The presenter's logout,
 * purchase-restore and sign-in flows are collected with lifecycle awareness, so collection pauses
 * while the activity is below the started state. One saveable boolean controls the sheet. The root
 * screen callback, the live preview's onSignInRequired and the sheet's own setVisibility all write
 * to it. A sign-in click goes to the activity's signInLauncher, and its result returns through
 * MainActivity.
 */
package welridex.ai.features.main

import android.widget.Toast
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.features.main.darkScrimColor
import app.features.main.lightScrimColor
import app.generation.LoadState
import app.preview.live.LivePreviewScreen
import app.rootnavigation.RootNavigationPresenter
import auth.ui.GoogleSignInBottomSheet
import logging.Logger

class ContentScreen(
    private val activity: MainActivity,
    private val presenter: RootNavigationPresenter
) {
    @Composable
    fun Content() {
        // System bars always use the dark style
        val isDarkTheme = true
        // The key never changes, so the bars are styled once when this enters composition.
        // DisposableEffect must return an onDispose block, so an empty one is given.
        DisposableEffect(isDarkTheme) {
            // The lambdas return true, so both bars take their dark-mode variant. The navigation
            // bar uses darkScrimColor.
            activity.enableEdgeToEdge(
                statusBarStyle = SystemBarStyle.auto(0, 0) { isDarkTheme },
                navigationBarStyle = SystemBarStyle.auto(lightScrimColor, darkScrimColor) { isDarkTheme },
            )

            onDispose {
            }
        }

        // Visibility of the sign-in bottom sheet
        val isSignInSheetVisible = rememberSaveable { createDialogState() }

        // Observe logout state
        val logoutCompleted = presenter.logoutCompleted.collectAsStateWithLifecycle()
        val isSignedOut = logoutCompleted.value
        // The effect runs again only when the value changes. A false value does nothing. A true
        // value shows the Toast and then reports the event consumed to the presenter.
        LaunchedEffect(isSignedOut) {
            if (logoutCompleted.value) {
                Toast.makeText(activity, "Successfully logged out!", Toast.LENGTH_SHORT).show()
                presenter.consumeLogoutCompleted()
            }
        }

        val purchaseState = presenter.restorePurchaseState.collectAsStateWithLifecycle()
        // Each new state shows at most one Toast. For example, Loading followed by Success shows
        // "Refreshing purchase..." and then "Purchase restored!". A state not matched below shows
        // nothing.
        LaunchedEffect(purchaseState.value) {
            val purchaseStatus = purchaseState.value
            when {
                purchaseStatus == LoadState.Success -> {
                    Toast.makeText(activity, "Purchase restored!", Toast.LENGTH_LONG).show()
                }

                purchaseStatus is LoadState.Error -> {
                    Toast.makeText(
                        activity, "Something went wrong while refreshing your purchase!",
                        Toast.LENGTH_LONG,
                    ).show()
                }


                purchaseStatus is LoadState.Loading -> {
                    Toast.makeText(activity, "Refreshing purchase...", Toast.LENGTH_LONG).show()
                }
            }
        }

        val signInState = presenter.signInState.collectAsStateWithLifecycle()
        // Inside this block, rootScreen, rootNavigationPresenter, videoWallpaperComponentFactory
        // and componentContext resolve against the activity component.
        with(activity.activityComponent) {
            // The first callback opens the sign-in sheet, and the next two do nothing. The
            // trailing lambda builds a LivePreviewScreen for each id it receives.
            rootScreen(
                rootNavigationPresenter,
                { isSignInSheetVisible.value = true },
                { },
                { },
            ) { id, snackbarHostState ->
                LivePreviewScreen(
                    snackbarHostState,
                    wallpaperComponent =
                        videoWallpaperComponentFactory(
                            componentContext,
                            id,
                        ) {
                            // The wallpaper component's callback opens the paywall with a null
                            // argument.
                            presenter.navigateTo(RootNavigationPresenter.Config.Paywall(null))
                        },
                    onSignInRequired = { isSignInSheetVisible.value = true },
                )
            }
            // resetState calls skipSignIn, the same call MainActivity makes when Google sign-in
            // fails.
            GoogleSignInBottomSheet(
                isVisible = isSignInSheetVisible.value,
                setVisibility = { isSignInSheetVisible.value = it },
                signInState = signInState.value,
                onSignInClicked = {
                    Logger.debug("Sign in clicked")
                    activity.signInLauncher.signIn()
                },
                resetState = { presenter.skipSignIn() }
            )
        }

    }

    /**
     * createDialogState starts the sheet hidden.
     */
    companion object {
        // --- Helper Functions ---
        private fun createDialogState(): MutableState<Boolean> = mutableStateOf(false)

    }
}
