/*
 * Builds OAuth credentials for any provider id; the sealed class only hosts this factory.
 */
package app.auth

import com.google.firebase.auth.OAuthCredential
import com.google.firebase.auth.OAuthProvider

sealed class OAuthCredentials {
    companion object OAuthCredentialFactory {
        fun createOAuthCredential(
            providerId: String,
            accessToken: String? = null,
            idToken: String? = null,
            rawNonce: String? = null
        ): OAuthCredentialWrapper {
            val builder = OAuthProvider.newCredentialBuilder(providerId)

            // Each token is set only when given.
            accessToken?.let { builder.setAccessToken(it) }
            idToken?.let { builder.setIdToken(it) }

            // A nonce needs idToken: without it the !! throws NullPointerException. The ID token
            // is set again, paired with the nonce.
            rawNonce?.let { builder.setIdTokenWithRawNonce(idToken!!, it) }

            // build returns AuthCredential, so the cast narrows it for the wrapper.
            return OAuthCredentialWrapper(builder.build() as OAuthCredential)
        }
    }
}
