package androidx.room

// The stage listener of a page archive: each stage is handed on to [b].
public class o_2(
  @JvmField public val b: Any?,
  @JvmField public val a: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    @Suppress("UNCHECKED_CAST")
    val listener = b as (Any?) -> Any?
    listener.invoke(p0)
    return Unit
  }
}
