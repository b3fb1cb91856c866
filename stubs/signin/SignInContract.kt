// Stands in for Google Sign-In (play-services-auth: GoogleSignInClient's sign-in intent and
// GoogleSignIn.getSignedInAccountFromIntent): it answers at once with the id token of one local
// Google account, or, when a test's own call set a failure code, with an ApiException of that code.
package signin

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class SignInContract(private val context: Context) : ActivityResultContract<Unit, Task<String>>() {
    override fun createIntent(context: Context, input: Unit) = Intent(ACTION)

    /**
     * Answers synchronously, so no sign-in screen is ever launched, unlike the real Google sign-in
     * intent.
     */
    override fun getSynchronousResult(context: Context, input: Unit) = SynchronousResult(result())

    override fun parseResult(resultCode: Int, intent: Intent?): Task<String> = result()

    private fun result(): Task<String> = nextFailureCode?.let {
        nextFailureCode = null
        Tasks.forException<String>(ApiException(Status(it)))
    } ?: Tasks.forResult(LOCAL_ID_TOKEN)

    companion object {
        const val ACTION = "signin.LOCAL_GOOGLE_SIGN_IN"
        const val LOCAL_ID_TOKEN = "local-google-id-token"
        var nextFailureCode: Int? = null
    }
}
