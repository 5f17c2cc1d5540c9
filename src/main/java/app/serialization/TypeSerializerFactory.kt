/*
 * Resolves a serializer for a full KType, honoring nullability and type arguments. For interfaces
 * without arguments it first checks the module's contextual serializer, then one of the four
 * SerializerCache stores. On a miss it repeats the lookup directly, falling back to module
 * contextual and polymorphic serializers. Results for nullable types end up wrapped as nullable.
 */
package app.serialization

import app.serialization.builtins.BuiltinSerializers
import app.serialization.internal.TypeClasses
import app.serialization.lookup.SerializerLookup
import app.serialization.modules.ModuleLookup
import app.serialization.modules.SerialModule
import app.serialization2.SerializationHelper
import kotlin.reflect.KType

object TypeSerializerFactory {

    /**
     * Looks up a serializer for [type], first in the caches and then directly.
     */
    @JvmStatic
    fun serializerOrNull(
        module: SerialModule,
        type: KType,
        failOnMissingTypeArgSerializer: Boolean
    ): Serializer<*>? {
        val kclass = TypeClasses.kclass(type)
        val isNullable = type.isMarkedNullable
        val arguments = type.arguments
        // Presized to the number of type arguments.
        val typeArguments = ArrayList<KType>(arguments.size)
        // Star-projected type arguments are rejected here.
        for (argument in arguments) {
            // A star projection has no type, so it throws here; other arguments are collected.
            val argumentType = argument.type
                ?: throw IllegalArgumentException("Star projections in type arguments are not allowed, but had null")
            typeArguments.add(argumentType)
        }

        val cached: Serializer<*>?
        if (typeArguments.isEmpty()) {
            // For an interface without arguments, the module's contextual serializer takes
            // priority over the cache.
            if (SerializationHelper.isInterface(kclass)) {
                val contextual = ModuleLookup.getContextual(module, kclass)
                if (contextual != null) {
                    return if (isNullable) BuiltinSerializers.nullable(contextual) else contextual
                }
            }
            // Example: String? has no arguments and is nullable, so it is read from
            // nullableSerializerCache.
            cached = if (!isNullable) {
                SerializerCache.serializerCache.get(kclass)
            } else {
                SerializerCache.nullableSerializerCache.get(kclass)
            }
        } else {
            // Example: List<Int> with no question mark reaches serializerCacheParametrized with
            // the argument list [Int].
            cached = if (!isNullable) {
                SerializerCache.serializerCacheParametrized.get(kclass, typeArguments)
            } else {
                SerializerCache.nullableSerializerCacheParametrized.get(kclass, typeArguments)
            }.getOrNull()
        }
        if (cached != null) {
            // Cached results are returned as stored, since the finders behind the nullable stores
            // already wrap them as nullable.
            return cached
        }

        // Cache miss: look the serializer up directly.
        val serializer: Serializer<*>?
        if (typeArguments.isEmpty()) {
            // Direct lookup, then the module's contextual serializer: interfaces fall back to
            // PolymorphicSerializer, other classes to null.
            var found: Serializer<*>? = SerializerLookup.serializerOrNull(kclass)
            if (found == null) {
                found = ModuleLookup.getContextual(module, kclass)
                    ?: if (SerializationHelper.isInterface(kclass)) PolymorphicSerializer(kclass) else null
            }
            serializer = found
        } else {
            // Unlike the cache path, argument serializers are resolved with the given module and
            // the caller's flag. A null list ends the whole lookup with null.
            val serializers = SerializerLookup.serializersForTypes(module, typeArguments, failOnMissingTypeArgSerializer)
                ?: return null
            var found: Serializer<*>? = SerializerLookup.parametrizedSerializerOrNull(
                kclass,
                serializers,
                TypeArgumentsSupplier(typeArguments, 0)
            )
            if (found == null) {
                // The module's contextual lookup receives the already resolved argument
                // serializers.
                found = module.getContextual(kclass, serializers)
                    ?: if (SerializationHelper.isInterface(kclass)) PolymorphicSerializer(kclass) else null
            }
            serializer = found
        }
        // Only results from the direct path reach this point, so this is where they get nullable
        // wrapping.
        return if (serializer != null) {
            if (isNullable) BuiltinSerializers.nullable(serializer) else serializer
        } else {
            null
        }
    }
}
