/*
 * Clears the given check box on any back key event that reaches the view, then returns false so
 * the key is not consumed and normal back handling still runs.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox

/**
 * キープレスリスナークラス。
 * 「戻る」キー押下時にチェックボックスを未チェック状態に変更します。
 *
 * @param checkBox 未チェック状態に変更するチェックボックス
 */
class CheckBoxBackKeyListener2(private val checkBox: CheckBox) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBox.isChecked = false
        }
        return false
    }
}
