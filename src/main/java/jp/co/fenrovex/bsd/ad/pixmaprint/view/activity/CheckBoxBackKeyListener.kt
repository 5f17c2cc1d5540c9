/*
 * Unchecks the given checkbox when Back is pressed on the view. It returns false so normal back
 * handling still runs.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox

class CheckBoxBackKeyListener(private val checkBox: CheckBox) : View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBox.isChecked = false
        }
        return false
    }
}
