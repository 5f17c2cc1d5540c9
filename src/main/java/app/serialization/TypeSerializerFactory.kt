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
        // Nullability decides both which cache is read and whether a directly found serializer
        // gets wrapped.
        val isNullable = type.isMarkedNullable
        val arguments = type.arguments
        val typeArguments = ArrayList<KType>(arguments.size)
        // Any type argument is rejected here.
        if (arguments.iterator().hasNext()) {
            // Any type with arguments throws here, so for every type that continues, typeArguments
            // is empty.
            throw IllegalArgumentException("Star projections in type arguments are not allowed, but had null")
        }

        val cached: Serializer<*>?
        if (typeArguments.isEmpty()) {
            if (SerializationHelper.isInterface(kclass)) {
                ModuleLookup.getContextual(module, kclass)
            }
            // Nullable types read the nullable cache, whose entries are already wrapped.
            cached = if (!isNullable) {
                SerializerCache.serializerCache.get(kclass)
            } else {
                SerializerCache.nullableSerializerCache.get(kclass)
            }
        } else {
            cached = if (!isNullable) {
                SerializerCache.serializerCacheParametrized.get(kclass, typeArguments)
            } else {
                SerializerCache.nullableSerializerCacheParametrized.get(kclass, typeArguments)
            }.getOrNull()
        }
        // A cache hit is returned as is, without a second nullable wrapping.
        if (cached != null) {
            return cached
        }

        // Cache miss: look the serializer up directly.
        val serializer: Serializer<*>?
        if (typeArguments.isEmpty()) {
            // Direct lookup: interfaces fall back to PolymorphicSerializer, other classes to null.
            var found: Serializer<*>? = SerializerLookup.serializerOrNull(kclass)
            if (found == null) {
                ModuleLookup.getContextual(module, kclass)
                found = if (SerializationHelper.isInterface(kclass)) PolymorphicSerializer(kclass) else null
            }
            serializer = found
        } else {
            // A null list of argument serializers ends the lookup with null.
            val serializers = SerializerLookup.serializersForTypes(module, typeArguments, failOnMissingTypeArgSerializer)
                ?: return null
            var found: Serializer<*>? = SerializerLookup.parametrizedSerializerOrNull(
                kclass,
                serializers,
                TypeArgumentsSupplier(typeArguments, 0)
            )
            if (found == null) {
                module.getContextual(kclass, serializers)
                found = if (SerializationHelper.isInterface(kclass)) PolymorphicSerializer(kclass) else null
            }
            serializer = found
        }
        // Only direct results are wrapped here, matching the cached form; e.g. String? gets a
        // nullable serializer around the String one.
        return if (serializer != null) {
            if (isNullable) BuiltinSerializers.nullable(serializer) else serializer
        } else {
            null
        }
    }
}
