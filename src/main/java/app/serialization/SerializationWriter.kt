package app.serialization

import app.serialization.descriptors.SerialDescriptor
import app.serialization.encoding.Encoder

/**
 * Write side of a serializer; Serializer joins it with Deserializer.
 */
interface SerializationWriter<T> {
    val descriptor: SerialDescriptor

    fun serialize(encoder: Encoder, value: T)
}
