/*
 * Runs one of two callbacks chosen by kind. Kind 0 fills a class descriptor builder for a
 * PolymorphicSerializer target; any other kind passes a Throwable argument to a
 * FailureResultSender target. Kind, target and argument must match, because each branch casts both
 * and a mismatch throws ClassCastException.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.serialization

import androidx.work.impl.model.FailureResultSender
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder as SerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

class PolymorphicDescriptorInit(val target: Any, val kind: Int) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                // Describes a polymorphic value as a "type" name plus the contextual "value".
                val builder = arg as SerialDescriptorBuilder
                // The "type" element comes first, so the "value" element added next follows it in
                // the descriptor's element order.
                builder.element("type", String.serializer().descriptor)
                val serializer = target as PolymorphicSerializer<*>
                builder.element(
                    "value",
                    buildSerialDescriptor(
                        "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">",
                        SerialKind.CONTEXTUAL
                    )
                )
                // Copies the serializer's annotations onto the descriptor; PolymorphicSerializer
                // declares this list as empty.
                builder.annotations = serializer.annotations
            }
            else -> {
                val throwable = arg as Throwable
                val callback = target as FailureResultSender
                callback.invoke(throwable)
            }
        }
    }
}
