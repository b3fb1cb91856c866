/*
 * Narrows the wrapped credential to OAuthCredential while passing it to the base.
 */
package app.auth

import com.google.firebase.auth.OAuthCredential

class OAuthCredentialWrapper(
   override val android: OAuthCredential
) : CredentialWrapper(android)
