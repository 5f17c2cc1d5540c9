package app.keys

/**
 * The key of a disk cache entry.
 */
interface CacheKey
