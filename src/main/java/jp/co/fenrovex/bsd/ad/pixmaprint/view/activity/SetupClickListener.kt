/*
 * Passes a setup page click to the hosting SetupActivity's presenter as a FAQ manual selection.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.view.View

class SetupClickListener(val fragment: SetupActivity.SetupPageFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val activity = fragment.activity as SetupActivity
        val presenter = activity.presenter!!
        presenter.onFaqManualSelected()
    }
}
