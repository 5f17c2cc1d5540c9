/*
 * Fills a class serial descriptor with two elements named first and second, whose descriptors come
 * from the two stored serializers. The order of the calls fixes element index 0 for first and
 * index 1 for second.
 */
package androidx.work.impl.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder

// Several callbacks share this class; [kind] selects which one runs.
public class PairDescriptorElements(
  @JvmField public val kind: Int,
  @JvmField public val firstSerializer: Any?,
  @JvmField public val secondSerializer: Any?,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    when (kind) {
      else -> {
        val builder = p0 as ClassSerialDescriptorBuilder
        builder.element("first", (firstSerializer as KSerializer<*>).descriptor)
        builder.element("second", (secondSerializer as KSerializer<*>).descriptor)
        return Unit
      }
    }
  }
}
