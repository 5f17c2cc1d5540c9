/*
 * Result callback that runs one of two actions chosen by mode and always returns Unit, ignoring
 * the value it receives.
 */
package app.ui.handlers

import android.os.Build
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class MenuActionInvoker(val target: Any, val mode: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any {
        when (this.mode) {
            0 -> {
                (this.target as PrinterFunctionMenuActivity).refreshMenu()
            }
            else -> {
                val selectFragment = this.target as SelectFragment
                // Notification permission only has to be requested on API 33 and above
                if (Build.VERSION.SDK_INT >= 33) {
                    // The answer comes back through the activity's onRequestPermissionsResult with
                    // request code 7; requireActivity throws if the fragment is no longer
                    // attached.
                    selectFragment.requireActivity().requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), 7)
                }
            }
        }
        return Unit
    }
}
