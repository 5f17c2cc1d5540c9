/*
 * Wraps an X509ExtendedKeyManager so that both client alias choices return the fixed alias, while
 * every other lookup, including chains, private keys and alias lists, passes to the delegate
 * unchanged.
 */
package app.lordatro

import java.net.Socket
import java.security.Principal
import javax.net.ssl.SSLEngine
import javax.net.ssl.X509ExtendedKeyManager

class FixedAliasKeyManager(
    private val delegate: X509ExtendedKeyManager,
    private val fixedAlias: String
) : X509ExtendedKeyManager() {
    override fun chooseClientAlias(keyTypes: Array<out String>?, issuers: Array<out Principal>?, socket: Socket?): String = fixedAlias
    override fun chooseEngineClientAlias(keyTypes: Array<out String>?, issuers: Array<out Principal>?, engine: SSLEngine?): String = fixedAlias
    override fun chooseServerAlias(keyType: String?, issuers: Array<out Principal>?, socket: Socket?) = delegate.chooseServerAlias(keyType, issuers, socket)
    /**
     * The chain for the fixed alias comes from the delegate, so the delegate has to hold an entry
     * under that alias for a client certificate to be sent.
     */
    override fun getCertificateChain(alias: String?) = delegate.getCertificateChain(alias)
    override fun getClientAliases(keyType: String?, issuers: Array<out Principal>?) = delegate.getClientAliases(keyType, issuers)
    override fun getPrivateKey(alias: String?) = delegate.getPrivateKey(alias)
    override fun getServerAliases(keyType: String?, issuers: Array<out Principal>?) = delegate.getServerAliases(keyType, issuers)
}
