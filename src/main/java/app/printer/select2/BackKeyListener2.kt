/*
 * Swallows the back key on the select screen: a BACK key-down is reported as consumed, which skips
 * the default back handling, when the container holds an Authenticator or setupFragment is
 * non-null.
 */
package app.printer.select2

import android.view.KeyEvent
import android.view.View
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class BackKeyListener2(private val fragment: SelectFragment) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        var consumed = false
        val fragment = fragment
        if (event.action == KeyEvent.ACTION_DOWN) {
            if ((event.keyCode == KeyEvent.KEYCODE_BACK)) {
                consumed =
                    fragment.mainActivity.supportFragmentManager.findFragmentById(R.id.container) is Authenticator || fragment.setupFragment != null
            }
        }
        // Key-up events and keys other than BACK return false, so they pass through.
        return consumed
    }
}
