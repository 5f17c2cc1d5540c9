package androidx.room

// The stage listener of a page archive: each stage is handed on to [listener].
public class StageListenerAdapter(
  @JvmField public val listener: Any?,
  @JvmField public val kind: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    @Suppress("UNCHECKED_CAST")
    val callback = listener as (Any?) -> Any?
    callback.invoke(p0)
    return Unit
  }
}
