/*
 * Resolves a class to a nullable serializer. It uses a registered serializer if one is found,
 * otherwise a PolymorphicSerializer for interfaces. Any other class gives null, which is returned
 * without wrapping.
 */
package app.serialization

import app.serialization.builtins.BuiltinSerializers
import app.serialization.lookup.SerializerLookup
import app.serialization2.SerializationHelper
import kotlin.reflect.KClass

class NullableSerializerFinder : (KClass<Any>) -> Serializer<*>? {

    override fun invoke(clazz: KClass<Any>): Serializer<*>? {
        var serializer: Serializer<*>? = SerializerLookup.serializerOrNull(clazz)
        if (serializer == null) {
            serializer = if (SerializationHelper.isInterface(clazz)) {
                PolymorphicSerializer(clazz)
            } else {
                null
            }
        }
        return if (serializer != null) BuiltinSerializers.nullable(serializer) else null
    }
}
