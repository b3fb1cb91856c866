/*
 * Base of the activity-level dependency graph. It reaches the app graph through the application
 * object and creates the root Decompose component context from the activity. A subclass supplies
 * the app content, root presenter and video wallpaper factory. rootScreen only calls app with its
 * arguments, and each bind function returns its argument typed as the interface a consumer asks
 * for. createComponent ignores the KClass and always builds InjectActivityComponent.
 */
package app.features.main

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import app.AppActivity
import app.analytics.AnalyticsService
import app.analytics.PlatformComponent
import app.di.AppComponent
import app.model.AdHandler
import app.preview.ImagePreviewPlatform
import app.rootnavigation.RootNavigationPresenter
import app.system.AndroidCopyHandler
import app.system.AndroidEmailHandler
import app.system.AndroidLinkHandler
import app.system.AndroidNotificationHandler
import app.system.AndroidShareHandler
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.defaultComponentContext
import platform.LinkHandler
import platform.ShareHandler
import video.wallpaper.VideoWallpaperComponent
import welridex.ai.TrueAIApp
import kotlin.reflect.KClass

/**
 * The activity's graph: [parent] is the app's graph, whose cache holds the shared singletons. The bind methods
 * expose an implementation as the type its readers take.
 */
abstract class BaseActivityComponent(protected val activity: AppActivity) {

    /**
     * Both casts are preconditions: the application must be a TrueAIApp whose component is an
     * AppComponent. Otherwise construction throws ClassCastException.
     */
    val parent: AppComponent = (activity.application as TrueAIApp).component as AppComponent

    /** The root component context, kept by the activity across configuration changes. */
    val presenterContext: ComponentContext by lazy(LazyThreadSafetyMode.NONE) { activity.defaultComponentContext() }

    /**
     * An alias with no state of its own; both properties return the same lazily created context.
     */
    val componentContext: ComponentContext get() = presenterContext

    /**
     * The parameter order matches rootScreen's, which passes its arguments through in that order.
     */
    abstract val app: @Composable (
        RootNavigationPresenter,
        () -> Unit,
        () -> Unit,
        () -> Unit,
        @Composable (String, SnackbarHostState) -> Unit
    ) -> Unit

    abstract val videoWallpaperComponentFactory: (ComponentContext, String, () -> Unit) -> VideoWallpaperComponent

    abstract val rootNavigationPresenter: RootNavigationPresenter

    /**
     * A composable entry point that adds no UI of its own; everything comes from app.
     */
    @Composable
    fun rootScreen(
        presenter: RootNavigationPresenter,
        onSignInRequest: () -> Unit,
        onSecondAction: () -> Unit,
        onThirdAction: () -> Unit,
        liveWallpaperScreen: @Composable (String, SnackbarHostState) -> Unit,
    ) = app(presenter, onSignInRequest, onSecondAction, onThirdAction, liveWallpaperScreen)

    /**
     * Each bind returns the same instance it receives, only typed differently.
     */
    fun bindPostAuthenticationProcess(bind: AnalyticsService): PlatformComponent = bind

    fun bindCreationInterstitialAdHandler(bind: AdHandler): AdHandler = bind

    /**
     * The AdHandler binds are identical; placements differ only by which function a consumer is
     * wired to.
     */
    fun bindHomeInterstitialAdHandler(bind: AdHandler): AdHandler = bind

    fun bindPreviewAdHandler(bind: AdHandler): AdHandler = bind

    fun bindPreviewBaseAdHandler(bind: AdHandler): AdHandler = bind

    fun bindPreviewSecondaryAdHandler(bind: AdHandler): AdHandler = bind

    fun bindImagePreviewPlatform(bind: ImagePreviewPlatform): ImagePreviewPlatform = bind

    fun bindLinkHandler(bind: AndroidLinkHandler): LinkHandler = bind

    fun bindShareHandler(bind: AndroidShareHandler): ShareHandler = bind

    /**
     * These three return their concrete Android type, so consumers receive the implementation
     * itself.
     */
    fun bindEmailHandler(bind: AndroidEmailHandler): AndroidEmailHandler = bind

    fun bindCopyHandler(bind: AndroidCopyHandler): AndroidCopyHandler = bind

    fun bindNotificationHandler(bind: AndroidNotificationHandler): AndroidNotificationHandler = bind
}

/** Builds the activity graph for [activity]. */
fun createComponent(type: KClass<BaseActivityComponent>, activity: AppActivity): BaseActivityComponent =
    InjectActivityComponent(activity)

/** The navigation bar scrims: androidx.activity's defaults for light and dark bars. */
val lightScrimColor: Int = android.graphics.Color.argb(0xe6, 0xFF, 0xFF, 0xFF)

/**
 * Alpha 0x80 is 128 of 255, about half opaque. The light scrim above uses 0xe6, which is 230,
 * about 90 percent.
 */
val darkScrimColor: Int = android.graphics.Color.argb(0x80, 0x1b, 0x1b, 0x1b)
