/*
 * Forwards a click to the owning SetupActivity's presenter as onDeviceSetupSelected, throwing if
 * the fragment has no activity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.view.View

class SetupSecondaryClickListener(private val fragment: SetupActivity.SetupPageFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        ((fragment.activity as SetupActivity?)!!.presenter)!!.onDeviceSetupSelected()
    }
}
