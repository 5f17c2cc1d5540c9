/*
 * Click listener that cancels AppSettingsActivity's dialog; a null dialog field makes the !!
 * throw.
 */
package app.ui.handlers

import android.view.View

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

class CancelClickListener2(private val activity: AppSettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.dialog!!.cancel()
    }
}
