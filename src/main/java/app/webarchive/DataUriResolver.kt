package app.webarchive

import java.util.HashMap

/**
 * Maps an absolute URL to the result of MhtmlArchiver.resolveDataUri, using the shared cache.
 *
 * ----------------------------------------------------------------------
 *  CONTEXT
 * ----------------------------------------------------------------------
 *   owner: MhtmlArchiver                     – the outer class.
 *   dataUriCache: HashMap                       – cache passed to resolveDataUri.
 */
class DataUriResolver(
    @JvmField val owner: MhtmlArchiver,
    @JvmField val dataUriCache: HashMap<Any?, Any?>
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        // Throws ClassCastException when the argument is not a String. Every lookup uses the one
        // dataUriCache map held here, so resolvers built with the same map share it.
        val uri = o as String
        return owner.resolveDataUri(uri, dataUriCache)
    }
}
