/*
 * Forwards a click on a setup page fragment to its SetupActivity's presenter as
 * onExecutionModeChanged(-1, true), failing if either is null.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.view.View

class SetupFragmentClickListener(
    val fragment: SetupActivity.SetupPageFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = fragment.activity as SetupActivity?
        val presenter = activity!!.presenter!!
        presenter.onExecutionModeChanged(-1, true)
    }
}
