/*
 * Does the same lookup as NullableSerializerFinder but returns the serializer unwrapped.
 * SerializerCache uses it for non-null class lookups.
 */
package app.serialization

import app.serialization.lookup.SerializerLookup
import app.serialization2.SerializationHelper
import kotlin.reflect.KClass

class PolymorphicSerializerFinder : (KClass<Any>) -> Serializer<*>? {

    override fun invoke(clazz: KClass<Any>): Serializer<*>? {
        var serializer: Serializer<*>? = SerializerLookup.serializerOrNull(clazz)
        if (serializer == null) {
            serializer = if (SerializationHelper.isInterface(clazz)) {
                PolymorphicSerializer(clazz)
            } else {
                null
            }
        }
        // Null here means there is no registered serializer and the class is not an interface.
        return serializer
    }
}
