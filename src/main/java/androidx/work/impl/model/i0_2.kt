package androidx.work.impl.model

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

// Several callbacks share this class; [a] selects which one runs.
public class i0_2(
  @JvmField public val b: Any?,
  @JvmField public val a: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    val b = this.b
    when (a) {
      else -> {
        val activity = b as SetupActivity
        // Reports -2 to the presenter; throws if no presenter is set.
        activity.presenter!!.onResult(-2)
        return Unit
      }
    }
  }
}
