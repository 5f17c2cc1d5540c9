package app.printer.ui

import android.view.View

/**
 * Click listener for checkbox that updates internal state and notifies the adapter listener.
 * チェックボックスの内部状態を更新し、アダプターリスナーに通知するクリックリスナーです。
 *
 * This listener is attached to the checkbox view itself (not to the divider view).
 * リスナーはチェックボックス自体に関連付けられています（divider ViewではなくcheckboxViewを通じて）。
 */
class CheckedChangeClickListener(
    private val position: Int,
    private val holder: PrinterFeatureAdapter.FeatureViewHolder,
    private val owner: PrinterFeatureAdapter,
) : View.OnClickListener {

    /**
     * Handles the click event for a checkbox.
     * チェックボックスがクリックされたときの処理を行います。
     */
    override fun onClick(v: View) {
        // Get the checkbox view
        // チェックボックスのビューを取得
        val checkBox = holder.binding.checkBox

        // Update the internal state and notify the listener
        // 内部状態を更新し、リスナーに通知
        owner.checkedStates[position] = checkBox.isChecked
        // CompoundButton toggles itself before calling its click listener, so isChecked already
        // holds the new state. That is why, unlike CheckBoxClickListener, no toggle() is done
        // here.
        owner.listener.setItemChecked(position, checkBox.isChecked)
    }
}
