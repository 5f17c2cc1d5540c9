/*
 * Lets the user reorder the home customize function list by dragging. Headers cannot be picked up.
 * A moved item is moved within the activity's function list and the footer adapter is notified.
 * When the drag ends, the item's transparency is reset and the footer is redrawn.
 */
package app.ui.handlers

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.HomeCustomizeActivity

/**
 * 15 is UP|DOWN|LEFT|RIGHT (1|2|4|8) as drag directions; 0 swipe directions disables swiping.
 */
class ReorderTouchCallback(private val activity: HomeCustomizeActivity) :ItemTouchHelper.SimpleCallback(15, 0) {
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Returning 0 flags makes header rows undraggable.
        return if (viewHolder.itemViewType == R.layout.list_select_header) {
            0
        } else {
            super.getMovementFlags(recyclerView, viewHolder)
        }
    }
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            // ドラッグ中のアイテムを半透明にする
            viewHolder.itemView.alpha = 0.5f
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder:RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // アイテムの入れ替え処理
        val fromPosition = viewHolder.bindingAdapterPosition
        val toPosition = target.bindingAdapterPosition
		val mFunctions = activity.getFunctions()
        // Moves rather than swaps: from 1 to 3 turns [A,B,C,D] into [A,C,D,B], matching what
        // notifyItemMoved tells the adapter.
        mFunctions.add(toPosition, mFunctions.removeAt(fromPosition))
        // 変更したアイテムへ通知
        activity.footerAdapterLazy.value.notifyItemMoved(fromPosition, toPosition)
        // true tells ItemTouchHelper the move was applied.
        return true
    }
    // スワイプされたとき
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder,direction: Int) {
    }

    // dragの終了を待って表示の変更を行う
    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) {
        super.clearView(recyclerView, viewHolder)
        // Drag終了時にAlpha値を戻す
        viewHolder.itemView.alpha = 1.0f
        // フッターの表示更新を行う
        activity.footerAdapterLazy.value.notifyDataSetChanged()
    }
}
