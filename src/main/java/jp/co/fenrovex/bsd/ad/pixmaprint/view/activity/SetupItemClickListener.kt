/*
 * On a tap in the access point list, takes the item at the tapped position from the owning
 * SetupActivity's adapter and passes it to the presenter's onDeviceUpdated if it is non-null.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.view.View
import android.widget.AdapterView

class SetupItemClickListener(private val fragment: SetupActivity.SetupPageFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        val apKey = (fragment.activity as SetupActivity?)!!
            .accessPointAdapter!!
            .items[position]
        if (apKey != null) {
            ((fragment.activity as SetupActivity?)!!.presenter)!!.onDeviceUpdated(apKey)
        }
    }
}
