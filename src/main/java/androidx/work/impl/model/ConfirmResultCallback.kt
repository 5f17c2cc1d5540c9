package androidx.work.impl.model

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

// Several callbacks share this class; [kind] selects which one runs.
public class ConfirmResultCallback(
  @JvmField public val target: Any?,
  @JvmField public val kind: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    when (kind) {
      1 -> {
        val checked = p0 as Boolean
        val activity = target as AbpActivity
        // Works like the primary-switch handler in ActionInvoker, but targets the secondary switch.
        activity.mBinding.secondarySwitch.isChecked = checked
        return Unit
      }
      else -> {
        val confirmed = p0 as Boolean
        val fragment = target as SelectFragment
        // When not confirmed, nothing happens.
        if (confirmed) {
          fragment.handleFragmentResult()
          val statusViewModel = fragment.statusViewModel
          // statusViewModel may be null; in that case only handleFragmentResult runs.
          if (statusViewModel != null) {
            // postValue lets the flags be cleared from any thread; observers see the change later
            // on the main thread.
            statusViewModel.isLoading.postValue(false)
            statusViewModel.isRefreshing.postValue(false)
          }
        }
        return Unit
      }
    }
  }
}
