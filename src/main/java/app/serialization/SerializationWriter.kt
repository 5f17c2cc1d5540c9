/*
 * Write side of a serializer: a descriptor plus encoding of a value.
 */
package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

interface SerializationWriter<T> {
    val descriptor: SerialDescriptor

    fun serialize(encoder: Encoder, value: T)
}
