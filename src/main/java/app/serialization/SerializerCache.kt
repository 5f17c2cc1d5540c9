/*
 * Holds four serializer stores, built once when the object initializes. They are split by
 * nullability and by whether type arguments are given. Each store gets a finder from this package
 * or a ParametrizedSerializerLookup. CacheFlags.enabled picks the concurrent variant of every
 * store, otherwise a simple one. TypeSerializerFactory reads these stores.
 */
package app.serialization

import app.cache.ConcurrentRegistry
import app.callbacks.ParametrizedSerializerLookup
import app.lookup.SimpleChain
import app.serialization.internal.CacheFlags
import app.serialization.internal.ClassSerializerCache
import app.serialization.internal.ConcurrentMap
import app.serialization.internal.ParametrizedSerializerCache
import app.serialization.internal.SimpleCache

object SerializerCache {

    // Caches for classes without type parameters
    @JvmField
    val serializerCache: ClassSerializerCache<out Any?>

    @JvmField
    val nullableSerializerCache: ClassSerializerCache<Any?>

    // Caches for a class together with its type arguments
    @JvmField
    val serializerCacheParametrized: ParametrizedSerializerCache<out Any?>

    @JvmField
    val nullableSerializerCacheParametrized: ParametrizedSerializerCache<Any?>

    init {
        val polymorphicFinder = PolymorphicSerializerFinder()
        // The flag is read once here, so changing it later does not swap the stores.
        val cachingEnabled = CacheFlags.enabled
        serializerCache = if (cachingEnabled) ConcurrentRegistry(polymorphicFinder) else SimpleCache(polymorphicFinder)
        val nullableFinder = NullableSerializerFinder()
        nullableSerializerCache = if (cachingEnabled) ConcurrentRegistry(nullableFinder) else SimpleCache(nullableFinder)
        val parametrizedLookup = ParametrizedSerializerLookup(1)
        serializerCacheParametrized =
            if (cachingEnabled) ConcurrentMap(parametrizedLookup) else SimpleChain(parametrizedLookup)
        // Unlike the non-null parametrized store, the nullable one uses GenericSerializerFinder,
        // which wraps results as nullable.
        val genericFinder = GenericSerializerFinder()
        nullableSerializerCacheParametrized =
            if (cachingEnabled) ConcurrentMap(genericFinder) else SimpleChain(genericFinder)
    }
}
