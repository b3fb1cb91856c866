/*
 * A client type with no members; the Android form only holds the Context it is given.
 */
package signin

import android.content.Context

/** The platform's Google sign-in client, provided by the app graph; sign-in itself runs through SignInLauncher. */
interface SignInClient

class AndroidSignInClient(private val context: Context) : SignInClient
