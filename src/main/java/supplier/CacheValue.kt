package supplier

/** Wraps a cached value so that a null value can be cached too. */
class CacheValue<T>(@JvmField val value: T)
