/*
 * Holds a Firebase AuthCredential; only code in this module can call the constructor.
 */
package app.auth

import com.google.firebase.auth.AuthCredential

open class CredentialWrapper internal constructor(
    open val android: AuthCredential
)
