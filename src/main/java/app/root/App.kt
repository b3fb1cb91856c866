/*
 * Builds the top of the Compose tree. It starts the root presenter's setup and installs the
 * app-wide image loader. It then provides the platform handlers, the backend app state and a
 * snackbar controller to everything under AppScreenHost.
 */
package app.root

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import app.email.LocalErrorReporter
import app.rootnavigation.LocalAppConfig
import app.rootnavigation.RootNavigationPresenter
import app.system.AndroidCopyHandler
import app.system.AndroidEmailHandler
import app.system.AndroidNotificationHandler
import app.ui.AppScreenHost
import coil3.ImageLoader
import coil3.compose.setSingletonImageLoaderFactory
import platform.LinkHandler
import platform.ShareHandler
import platform.LocalLinkHandler
import platform.LocalShareHandler
import platform.LocalEmailSender
import platform.LocalSystemInfo
import platform.SystemInfo
import ui.about.AppTheme
import ui.about.LocalHostProvider
import ui.about.SnackbarControllerImpl

/**
 * The program's root composable: starts the root presenter's setup, hands the activity's handlers and the image
 * loader to the screens below through their CompositionLocals, and shows the root screen.
 */
@Composable
fun App(
    presenter: RootNavigationPresenter,
    onSignInRequest: () -> Unit,
    onSecondAction: () -> Unit,
    onThirdAction: () -> Unit,
    liveWallpaperScreen: @Composable (String, SnackbarHostState) -> Unit,
    linkHandler: LinkHandler,
    shareHandler: ShareHandler,
    imageLoader: ImageLoader,
    system: SystemInfo,
    copyHandler: AndroidCopyHandler,
    emailHandler: AndroidEmailHandler,
    notificationHandler: AndroidNotificationHandler,
) {
    // Keyed on the presenter, so setup runs once when App enters composition and runs again only
    // if a different presenter instance is passed.
    LaunchedEffect(presenter) { presenter.internalSetup() }
    // Image loads that name no loader, such as AsyncImage in the slider cards, use this
    // imageLoader.
    setSingletonImageLoaderFactory { imageLoader }
    // Remembered so the same host state and its queued snackbars survive recomposition; the
    // controller below and AppScreenHost share it.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    AppTheme {
        // The same emailHandler serves as both email sender and error reporter. LocalAppConfig is
        // a static local, so each new appState value recomposes the whole content, not only the
        // parts that read it.
        CompositionLocalProvider(
            LocalLinkHandler provides linkHandler,
            LocalShareHandler provides shareHandler,
            LocalEmailSender provides emailHandler,
            LocalErrorReporter provides emailHandler,
            LocalSystemInfo provides system,
            LocalAppConfig provides presenter.appState.collectAsState().value,
            LocalHostProvider provides remember(snackbarHostState) { SnackbarControllerImpl(snackbarHostState, scope) },
        ) {
            AppScreenHost(presenter, system, snackbarHostState, onSignInRequest, liveWallpaperScreen)
        }
    }
}
