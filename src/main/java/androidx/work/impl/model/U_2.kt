package androidx.work.impl.model

import androidx.collection.ArrayMap
import androidx.sqlite.SQLiteConnection
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder

// Several callbacks share this class; [a] selects which one runs.
public class U_2(
  @JvmField public val a: Int,
  @JvmField public val b: Any?,
  @JvmField public val c: Any?,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    when (a) {
      else -> {
        val builder = p0 as ClassSerialDescriptorBuilder
        // Element indices follow call order, so "first" is index 0 and "second" is index 1.
        builder.element("first", (b as KSerializer<*>).descriptor)
        builder.element("second", (c as KSerializer<*>).descriptor)
        return Unit
      }
    }
  }
}
