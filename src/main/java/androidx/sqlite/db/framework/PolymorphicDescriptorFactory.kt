@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package androidx.sqlite.db.framework

import app.serialization.PolymorphicDescriptorInit
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

/**
 * Kind 1 builds the open polymorphic descriptor of the PolymorphicSerializer in target, its
 * elements filled by PolymorphicDescriptorInit kind 0.
 */
class PolymorphicDescriptorFactory(val target: Any, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return buildSerialDescriptor(
            "kotlinx.serialization.Polymorphic",
            PolymorphicKind.OPEN,
            builder = PolymorphicDescriptorInit(target, 0)
        )
    }
}
