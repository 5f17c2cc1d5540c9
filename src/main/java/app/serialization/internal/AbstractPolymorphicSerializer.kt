@file:OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)

package app.serialization.internal

import app.serialization.Serializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlin.reflect.KClass

/**
 * A value of [baseClass] is written as its "type" name (element 0) and its "value" (element 1);
 * the subclass serializer comes from the encoder's or decoder's serializers module.
 */
abstract class AbstractPolymorphicSerializer<T : Any> : Serializer<T> {

    abstract val baseClass: KClass<T>

    override fun serialize(encoder: Encoder, value: T) {
        val actual = encoder.serializersModule.getPolymorphic(baseClass, value)
            ?: throw SerializationException("No serializer for ${value::class.simpleName} in the scope of ${baseClass.simpleName}")
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, actual.descriptor.serialName)
            encodeSerializableElement(descriptor, 1, actual, value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): T = decoder.decodeStructure(descriptor) {
        var className: String? = null
        var value: Any? = null
        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> className = decodeStringElement(descriptor, 0)
                1 -> {
                    val actual = decoder.serializersModule.getPolymorphic(baseClass, className)
                        ?: throw SerializationException("No serializer for $className in the scope of ${baseClass.simpleName}")
                    value = decodeSerializableElement(descriptor, 1, actual)
                }
                else -> throw SerializationException("Unexpected index $index in a polymorphic value")
            }
        }
        (value ?: throw SerializationException("No value read for $className")) as T
    }
}
