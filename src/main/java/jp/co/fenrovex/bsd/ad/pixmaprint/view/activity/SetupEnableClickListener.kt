/*
 * Tells the setup presenter that Wi-Fi Direct was switched on. The hosting SetupActivity must
 * already have a presenter, or the call throws.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.view.View

class SetupEnableClickListener(
    private val fragment: SetupActivity.SetupPageFragment,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val setupActivity = fragment.activity as SetupActivity
        setupActivity.presenter!!.onWifiDirectToggled(true)
    }
}
