/*
 * Builds a serializer for a generic class from its type arguments: the untyped pair is cast to a
 * KClass and a KType list, and serializers for each argument are resolved from an empty module.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.lordatro

import app.ui.handlers.ActivityCallbackFunction
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.parametrizedSerializerOrNull
import kotlinx.serialization.serializersForParameters

class BaseLoader : (Any?, Any?) -> Any? {
    override operator fun invoke(itemType: Any?, pluginLoader: Any?): Any? {
        val classifier = itemType as KClass<Any>
        val typeArgumentList = pluginLoader as List<KType>
        // The !! turns a null result into a NullPointerException.
        val serializers = EmptySerializersModule().serializersForParameters(typeArgumentList, true)!!
        return classifier.parametrizedSerializerOrNull(serializers, ActivityCallbackFunction(typeArgumentList, 1))
    }
}
