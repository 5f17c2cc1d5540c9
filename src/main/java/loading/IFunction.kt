package loading

import androidx.fragment.app.FragmentActivity
import app.dialog.ProgressDialogFragment

/**
 * The screens' loading indicator: a non-cancelable progress dialog under the "dialog" tag, which
 * the screens look up to dismiss it when their work is done.
 */
object IFunction {
    @JvmStatic
    fun startLoading(activity: FragmentActivity) {
        ProgressDialogFragment.newInstance(null, null, null, false)
            .showDialog(activity.supportFragmentManager, "dialog")
    }
}
