/*
 * Wraps an X509ExtendedKeyManager so that TLS client authentication always uses one alias and a
 * certificate chain passed in by the caller, while server-side alias choices go to the delegate.
 * If the alias is null or equal to fixedAlias, the chain comes from the constructor argument and
 * the private key comes from the delegate under fixedAlias. Any other alias is passed straight
 * through.
 */
package app.lordatro

import java.net.Socket
import java.security.Principal
import java.security.cert.X509Certificate
import javax.net.ssl.SSLEngine
import javax.net.ssl.X509ExtendedKeyManager

class AliasKeyManager(
    private val delegate: X509ExtendedKeyManager,
    private val fixedAlias: String,
    private val chain: Array<X509Certificate>?
) : X509ExtendedKeyManager() {
    override fun chooseClientAlias(keyTypes: Array<out String>?, issuers: Array<out Principal>?, socket: Socket?): String = fixedAlias
    override fun chooseEngineClientAlias(keyTypes: Array<out String>?, issuers: Array<out Principal>?, engine: SSLEngine?): String = fixedAlias
    override fun chooseServerAlias(keyType: String?, issuers: Array<out Principal>?, socket: Socket?) = delegate.chooseServerAlias(keyType, issuers, socket)
    /**
     * If chain is null, the fixed alias has no chain, even when the delegate holds one for it.
     */
    override fun getCertificateChain(alias: String?) = if (alias == fixedAlias || alias == null) chain else delegate.getCertificateChain(alias)
    /**
     * Only the fixed alias is listed, whatever the key type or issuers.
     */
    override fun getClientAliases(keyType: String?, issuers: Array<out Principal>?) = arrayOf(fixedAlias)
    override fun getPrivateKey(alias: String?) = if (alias == fixedAlias || alias == null) delegate.getPrivateKey(fixedAlias) else delegate.getPrivateKey(alias)
    override fun getServerAliases(keyType: String?, issuers: Array<out Principal>?) = delegate.getServerAliases(keyType, issuers)
}
