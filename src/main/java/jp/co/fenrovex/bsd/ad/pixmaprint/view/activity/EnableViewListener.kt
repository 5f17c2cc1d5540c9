/*
 * Mirrors a compound button's checked state onto the target view's enabled flag, so unchecking
 * disables the target.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.view.View
import android.widget.CompoundButton

/**
 * Chackboxにより有効・無効を切り替
 */
class EnableViewListener(val target: View) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        target.isEnabled = isChecked
    }
}
