/*
 * Callback taking one argument and dispatching by kind. It either shows LaunchCcDialogFragment on
 * the photo selection screen, ignoring the argument, or refreshes the select screen and shows a
 * retry dialog.
 */
package app.ui.handlers

import app.dialog3.LaunchCcDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PhotoSelectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class ResultHandler(val target: Any, val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind){
            0 ->{
                val activity = target as PhotoSelectActivity
                val dialog = LaunchCcDialogFragment()
                dialog.show(activity.supportFragmentManager, "CameraConnectNavigationDialogFragment")
            }
            else ->{
                val fragment = target as SelectFragment
                fragment.refreshPrinterStatus()
                fragment.refreshOnUiThread()
                // p1 must be a non-null Boolean here, or the cast throws.
                fragment.showRetryDialog(p1 as Boolean)
            }
        }
    }
}
