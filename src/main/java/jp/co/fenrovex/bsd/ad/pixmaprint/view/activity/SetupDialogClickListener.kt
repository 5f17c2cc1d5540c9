/*
 * Swaps the setup screen's current dialog for a new ConnectionTypeDialog tagged dialog. If the
 * fragment transaction throws IllegalStateException, the click silently does nothing.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.view.View

class SetupDialogClickListener(
    private val fragment: SetupActivity.SetupPageFragment,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The fragment must be attached to a SetupActivity; otherwise the cast throws.
        val setupActivity = fragment.activity as SetupActivity
        try {
            setupActivity.dismissDialog()
            SetupActivity.ConnectionTypeDialog().show(setupActivity.supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
        }
    }
}
