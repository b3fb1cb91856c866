/*
 * Defines a step that maps a presented certificate chain, for a hostname, to a list of
 * certificates, and create builds one from an X509TrustManager.
 */
package trust

import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager
import sd.j_2

abstract class CertChainCleaner {
    abstract fun verifyChain(
        chain: List<Certificate>,
        hostname: String,
    ): List<Certificate>

    companion object {
        fun create(trustManager: X509TrustManager): CertChainCleaner {
            return j_2.a.g().c(trustManager)
        }
    }
}
