/*
 * Forwards a click to the owning SetupActivity's presenter as onManualOpened, throwing if the
 * fragment is detached.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.view.View

class SetupPrimaryClickListener(private val fragment: SetupActivity.SetupPageFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        ((fragment.activity as SetupActivity?)!!.presenter)!!.onManualOpened()
    }
}
