package supplier

import java.lang.ref.SoftReference

/** One class's cached value, softly held so that memory pressure may clear it. */
class CacheEntry {
    @JvmField
    var reference: SoftReference<Any?> = SoftReference(null)
}
