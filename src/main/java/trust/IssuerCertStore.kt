/*
 * Holds CA certificates grouped by subject name and finds which of them issued a given
 * certificate. A lookup first narrows the candidates by the certificate's issuer name, then checks
 * signatures.
 */
package trust

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class IssuerCertStore(vararg caCerts: X509Certificate) : IssuerLookup {
    private val certsByIssuer: Map<X500Principal, Set<X509Certificate>>

    init {
        val map = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()
        for (caCert in caCerts) {
            // CAs that share a subject name stay in constructor order, which is the order
            // findIssuer tries them in.
            map.getOrPut(caCert.subjectX500Principal) { LinkedHashSet() }.add(caCert)
        }
        certsByIssuer = map
    }

    // The issuer is the CA certificate whose public key verifies the signature of cert.
    override fun findIssuer(cert: X509Certificate): X509Certificate? =
        certsByIssuer[cert.issuerX500Principal]?.firstOrNull { caCert ->
            try {
                // Any exception from verify marks the candidate as not the issuer, and if no
                // candidate passes, the result is null.
                cert.verify(caCert.publicKey)
                true
            } catch (_: Exception) {
                false
            }
        }

    override fun equals(other: Any?): Boolean = other === this || other is IssuerCertStore && other.certsByIssuer == certsByIssuer

    override fun hashCode(): Int = certsByIssuer.hashCode()
}
