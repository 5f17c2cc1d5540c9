/*
 * Process-wide, mutable holder for three optional Method handles. EMPTY_REFS is one shared
 * instance whose three handles are all null.
 */
package app.coroutine

import java.lang.reflect.Method

/** Cached reflection lookups; [EMPTY_REFS] holds no methods. */
object ReflectionCache {
    @JvmField
    val EMPTY_REFS = MethodRefs(null, null, null)

    @JvmField
    var cachedRefs: MethodRefs? = null

    class MethodRefs(
        @JvmField val createMethod: Method?,
        @JvmField val invokeMethod: Method?,
        @JvmField val resumeMethod: Method?
    )
}
