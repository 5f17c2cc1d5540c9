/*
 * Forwards a click to the hosting SetupActivity's presenter; throws if detached or the presenter
 * is null.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.view.View

/**
 * 次へ
 */
class SetupNextClickListener(val fragment: SetupActivity.SetupPageFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        (fragment.activity as SetupActivity?)!!.presenter!!.onInfraSetupStarted()
    }
}
