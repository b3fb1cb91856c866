/*
 * Hosts the app's UI: the activity fixes the font scale, installs the splash screen, goes edge to
 * edge and shows ContentScreen inside a Material theme. The dependency component is built lazily.
 * Google sign-in results come back through SignInLauncher callbacks. On success, the ID token goes
 * to the presenter's doLogin with the Google provider and no nonce. On failure, the activity logs
 * the error, shows the status code and skips sign-in.
 */
package welridex.ai.features.main

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.MaterialTheme
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import app.features.main.BaseActivityComponent
import app.features.main.createComponent
import app.rootnavigation.RootNavigationPresenter
import auth.signin.SignInLauncher
import com.google.android.gms.common.api.ApiException
import androidx.compose.material3.dynamicDarkColorScheme
import logging.Logger
import theme.appTypography

class MainActivity : ComponentActivity() {
    /**
     * The component is created on first use, which is in onCreate or in a sign-in callback,
     * whichever comes first.
     */
    internal val activityComponent by lazy {
        createActivityComponent()
    }

    /**
     * The launcher is created during construction, before onCreate, and is registered as a
     * lifecycle observer there.
     */
    internal val signInLauncher = SignInLauncher(this, ::onGoogleSignInFailed, ::onGoogleSignedIn)

    private fun onGoogleSignInFailed(it: ApiException) {
        Logger.error("Google sign in failed: $it")

        Toast.makeText(this, "Something went wrong, Code: ${it.statusCode}", Toast.LENGTH_LONG).show()
        activityComponent.rootNavigationPresenter.skipSignIn()
    }

    private fun onGoogleSignedIn(idToken: String) {
        activityComponent.rootNavigationPresenter.doLogin(
            idToken = idToken,
            nonce = null,
            authProvider = RootNavigationPresenter.AuthProvider.Google
        )
    }

    /**
     * Text ignores the system font-size setting because the scale is fixed at 1.0. The override
     * must be applied before the base context is attached and resources are read.
     */
    override fun attachBaseContext(newBase: Context) {
        val config = Configuration(newBase.resources?.configuration)
        config.fontScale = 1.0f
        applyOverrideConfiguration(config)
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires this call before super.onCreate.
        installSplashScreen()
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        lifecycle.addObserver(signInLauncher)
        val presenter = activityComponent.rootNavigationPresenter
        this.setContent {
            val typography = appTypography()
            // Dynamic colors are only available from API 31
            val colorScheme = if (Build.VERSION.SDK_INT >= 31) dynamicDarkColorScheme(this) else MaterialTheme.colorScheme
            MaterialTheme(colorScheme = colorScheme, typography = typography) {
                ContentScreen(
                    activity = this,
                    presenter = presenter
                ).Content()
            }
        }
    }

    private fun createActivityComponent(): BaseActivityComponent = createComponent(BaseActivityComponent::class, this)
}
