/*
 * Dispatches on a. When a is 0, it passes b as a String, together with the SQLiteConnection
 * argument, to WorkSpecDao_Impl.h and returns that call's result. Otherwise it sets the descriptor
 * builder's annotations from b and returns Unit.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder

// Several callbacks share this class; [a] selects which one runs.
public class T_2(
  @JvmField public val b: Any?,
  @JvmField public val a: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    when (a) {
      0 -> return WorkSpecDao_Impl.h(b as String, p0 as SQLiteConnection)
      else -> {
        val builder = p0 as ClassSerialDescriptorBuilder
        builder.annotations = (b as j9.n0_2).b
        return Unit
      }
    }
  }
}
