/*
 * Declares lookups of polymorphic encoders and decoders by base class, and offers a companion
 * shortcut that asks a DefaultModuleCollector for a contextual serializer.
 */
package app.serialization3

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy

abstract class ModuleCollector {

    abstract fun <T : Any> findPolymorphicEncoder(
        baseClass: KClass<in T>,
        value: T
    ): SerializationStrategy<T>?

    abstract fun <T : Any> findPolymorphicDecoder(
        baseClass: KClass<in T>,
        serializedClassName: String?
    ): DeserializationStrategy<T>?

    companion object {
        // Passes no type-argument serializers to the collector's factory function.
        fun <T : Any> findContextual(collector: DefaultModuleCollector, baseClass: KClass<T>): KSerializer<T>? {
            return collector.findContextual(baseClass, emptyList())
        }
    }
}
