/*
 * Bridges a lifecycle-bound activity result launcher to two callbacks. The task that
 * SignInContract returns is unwrapped with getResult, which passes its String to onSignInSuccess
 * or an ApiException to onSignInFailure. The instance must be added as an observer of the owner's
 * lifecycle for onCreate to register the launcher.
 */
package auth.signin

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.common.api.ApiException
import signin.SignInContract

/**
 * Registers the Google sign-in launcher when the owner's lifecycle reaches onCreate; signIn()
 * before then does nothing.
 */
class SignInLauncher(
    private val activity: ComponentActivity,
    private val onSignInFailure: (ApiException) -> Unit,
    private val onSignInSuccess: (String) -> Unit,
) : DefaultLifecycleObserver {
    private var signInLauncher: ActivityResultLauncher<Unit>? = null

    override fun onCreate(owner: LifecycleOwner) {
        // Registering through the registry with an owner ties the launcher to that lifecycle, so
        // it is unregistered when the owner is destroyed.
        signInLauncher = activity.activityResultRegistry.register("google_sign_in", owner, SignInContract(activity)) { task ->
            try {
                // Only ApiException is caught here. Any other exception from getResult propagates
                // out of the result callback.
                onSignInSuccess(task.getResult(ApiException::class.java))
            } catch (e: ApiException) {
                onSignInFailure(e)
            }
        }
    }

    fun signIn() {
        signInLauncher?.launch(Unit)
    }
}
