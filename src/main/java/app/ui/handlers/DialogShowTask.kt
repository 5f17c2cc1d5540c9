/*
 * Runnable that shows a fragment tagged "dialog" for either target; the cast to SetupActivity or
 * SelectFragment fails if target and kind disagree.
 */
package app.ui.handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import app.dialog3.DialogRunnable

// kind 0: SetupActivity shows its communicating dialog; otherwise SelectFragment's activity shows "dialog" once
class DialogShowTask(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            val a = target as SetupActivity
            // Dismissing first keeps a single dialog attached under the shared "dialog" tag.
            a.dismissDialog()
            SetupActivity.BleCommunicatingDialog().show(a.supportFragmentManager, "dialog")
        } else {
            val f = target as SelectFragment
            val a = f.mainActivity
            if (a.supportFragmentManager.findFragmentByTag("dialog") == null) {
                a.runOnUiThread(DialogRunnable(a, 0))
            }
        }
    }
}
