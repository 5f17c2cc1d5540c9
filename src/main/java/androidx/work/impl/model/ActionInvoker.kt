package androidx.work.impl.model

import chat.screen.ActionClickHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity

// Several callbacks share this class; [kind] selects which one runs.
public class ActionInvoker(
  @JvmField public val target: Any?,
  @JvmField public val kind: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    when (kind) {
      1 -> {
        val checked = p0 as Boolean
        val activity = target as AbpActivity
        // Copies the boolean into the agree-to-all box; setting isChecked can fire that switch's
        // change listener.
        activity.mBinding.checkFour.isChecked = checked
        return Unit
      }
      else -> {
        val action = target as ActionClickHandler
        // Mode 2 ignores p0 and runs the handler without arguments.
        action.invoke()
        return Unit
      }
    }
  }
}
