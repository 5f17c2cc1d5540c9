package app.printer.ui

import android.view.View

/**
 * Click listener that toggles the checkbox state and notifies the listener.
 * チェックボックスの状態を切り替えてリスナーに通知するクリックリスナーです。
 */
class CheckBoxClickListener(
    private val position: Int,
    private val holder: PrinterFeatureAdapter.FeatureViewHolder,
    private val owner: PrinterFeatureAdapter,
) : View.OnClickListener {

    /**
     * Handles the click event.
     * クリックイベントを処理します。
     */
    override fun onClick(v: View) {
        // Toggle the checkbox
        // チェックボックスを切り替え
        val checkBox = holder.binding.checkBox
        // Toggling first means the isChecked value read below is the new state. The map and the
        // listener both receive that post-toggle value.
        checkBox.toggle()

        // Update the internal state
        // 内部状態を更新
        owner.checkedStates[position] = checkBox.isChecked

        // Notify the listener of the change
        // リスナーに変更を通知
        owner.listener.setItemChecked(position, checkBox.isChecked)
    }
}
