/*
 * Bundles two unrelated functions chosen by kind: kind 0 filters URL strings, and any other kind
 * fills a descriptor builder. first and second are cast inside each branch, so a kind that does
 * not match the stored objects throws ClassCastException.
 */
package app.webarchive

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import java.util.Locale

/**
 * Kind 0: tells whether a URL is a stylesheet that has not been fetched yet.
 * Otherwise: adds "key" and "value" elements to a descriptor builder.
 */
class CssUrlPredicate(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : (Any) -> Any {
    override fun invoke(value: Any): Any {
        when (kind) {
            0 -> {
                val u = value as String
                val cache = first as MhtmlArchiver
                @Suppress("UNCHECKED_CAST")
                val fetched = second as HashSet<String>
                // A URL absent from page0Digest, or one with a null mimeType, yields null here, so
                // only the suffix test can accept it.
                val mimeRaw: String? = cache.page0Digest[u]?.mimeType
                val mimeNorm: String? = mimeRaw?.lowercase(Locale.ROOT)?.trim()
                val looksCssByMime: Boolean = mimeNorm == "text/css"
                // Because of the lowercasing, "A.CSS" passes, but "a.css?v=2" fails this test and
                // is accepted only through a text/css MIME entry.
                val looksCssByUrl: Boolean = u.lowercase(Locale.ROOT).endsWith(".css")
                return ((looksCssByMime || looksCssByUrl) && !fetched.contains(u))
            }
            else -> {
                val PrimitiveDescriptor = value as ClassSerialDescriptorBuilder
                val serializer = first as KSerializer<*>
                val serializer2 = second as KSerializer<*>
                PrimitiveDescriptor.element("key", serializer.descriptor)
                PrimitiveDescriptor.element("value", serializer2.descriptor)
                return Unit
            }
        }
    }
}
