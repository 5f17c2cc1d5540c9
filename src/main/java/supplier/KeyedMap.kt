package supplier

import java.util.concurrent.ConcurrentHashMap

/** One cache entry per class, made on the first lookup. */
class KeyedMap<T> {
    private val entries = ConcurrentHashMap<Class<*>, CacheEntry>()

    fun get(key: Class<*>): CacheEntry = entries.getOrPut(key) { CacheEntry() }
}
