package androidx.work.impl.model

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

// Several callbacks share this class; [kind] selects which one runs.
public class SetupConfirmCallback(
  @JvmField public val target: Any?,
  @JvmField public val kind: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    when (kind) {
      else -> {
        val activity = target as SetupActivity
        // Reports -2 to the presenter; throws if no presenter is set.
        activity.presenter!!.onResult(-2)
        return Unit
      }
    }
  }
}
