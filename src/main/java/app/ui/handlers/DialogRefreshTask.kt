/*
 * Runnable that calls selectAllAndShowKeyboard on AppSettingsActivity's dialog with the stored
 * mode; the dialog must be non-null.
 */
package app.ui.handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

class DialogRefreshTask(private val activity: AppSettingsActivity, private val mode: Int) : Runnable {
    override fun run() {
        activity.selectAllAndShowKeyboard(activity.dialog!!, mode)
    }
}
