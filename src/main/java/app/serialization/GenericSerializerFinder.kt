/*
 * Finds a nullable serializer for a generic class from its type arguments. Each argument is
 * resolved without a module, and any result is wrapped as nullable. SerializerCache uses this for
 * nullable lookups that have type arguments.
 */
package app.serialization

import app.serialization.builtins.BuiltinSerializers
import app.serialization.lookup.SerializerLookup
import app.serialization.modules.SerialModules
import kotlin.reflect.KClass
import kotlin.reflect.KType

class GenericSerializerFinder : (KClass<Any>, List<KType>) -> Serializer<*>? {

    override fun invoke(clazz: KClass<Any>, types: List<KType>): Serializer<*>? {
        // The !! turns a null list from the lookup into a NullPointerException, so a null list is
        // never passed on.
        val serializers = SerializerLookup.serializersForTypes(SerialModules.EMPTY, types, true)!!
        // Argument types are supplied from index 0, alongside their resolved serializers.
        val serializer = SerializerLookup.parametrizedSerializerOrNull(clazz, serializers, TypeArgumentsProvider(types, 0))
        return if (serializer != null) BuiltinSerializers.nullable(serializer) else null
    }
}
