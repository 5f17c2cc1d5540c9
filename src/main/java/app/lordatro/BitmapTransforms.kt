/*
 * Builds an AliasKeyManager from a base key manager, an alias and the chain fixed at construction;
 * wrongly typed arguments throw ClassCastException.
 */
package app.lordatro

import java.security.cert.X509Certificate
import javax.net.ssl.X509ExtendedKeyManager

class BitmapTransforms : (Any?, Any?) -> X509ExtendedKeyManager {

    private val certificateChain: Array<X509Certificate?>

    constructor(certificateChain: Array<X509Certificate?>) {
        this.certificateChain = certificateChain
    }

    override operator fun invoke(keyManager: Any?, clientCertAlias: Any?): X509ExtendedKeyManager {
        val baseKeyManager = keyManager as X509ExtendedKeyManager
        val keyAlias = clientCertAlias as String
        // requireNoNulls throws IllegalArgumentException if any chain entry is null.
        return AliasKeyManager(baseKeyManager, keyAlias, certificateChain.requireNoNulls())
    }

}
