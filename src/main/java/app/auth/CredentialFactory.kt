/*
 * Builds a Google credential wrapper from an ID token, an access token, or both.
 */
package app.auth

import com.google.firebase.auth.GoogleAuthProvider

object CredentialFactory {
    fun createCredential(
        idToken: String?,
        accessToken: String?
    ) = run {
        // If both are null, this throws IllegalArgumentException before the provider is called.
        require(idToken != null || accessToken != null) {
            "Both parameters are optional but at least one must be present."
        }
        CredentialWrapper(GoogleAuthProvider.getCredential(idToken, accessToken))
    }
}
