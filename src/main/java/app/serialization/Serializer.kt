package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder

/**
 * Read side of a serializer; Serializer joins it with SerializationWriter.
 */
interface Deserializer<T> {

    /**
     * Describes the structure of [T].
     */
    val descriptor: SerialDescriptor

    /**
     * Reads a value of type [T] from [decoder].
     */
    fun deserialize(decoder: Decoder): T
}
