/*
 * Mirrors each checked-state change of a compound button onto a view's enabled flag, so checking
 * enables the view and unchecking disables it.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.view.View
import android.widget.CompoundButton

/**
 * リスナークラス。
 * CheckBoxのステート変更に伴いビューの有効/無効を切替えます。
 *
 * @param view 有効/無効を切替えるビューオブジェクト
 */
class ViewEnabledOnCheckListener(private val view: View) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        view.isEnabled = isChecked
    }
}
