package app.printer.ui

import android.view.View

/**
 * Listens for a click event to remove the guide item from the adapter.
 * ガイドアイテムをアダプターから削除するためのクリックイベントリスナー。
 */
class DeleteGuideClickListener(
    private val holder: CustomizeAdapter.CustomizeViewHolder,
    private val owner: CustomizeAdapter,
    private val position: Int,
) : View.OnClickListener {

    /**
     * Called when a view has been clicked.
     * ビューがクリックされたときに呼び出されます。
     */
    override fun onClick(v: View) {
        // Hide the guide layout
        holder.binding.containerLayout.visibility = View.GONE
        // Notify the adapter that the item has been removed
        owner.notifyItemRemoved(position)
        // Set a flag indicating that the drag and drop guide has been deleted.
        owner.callback.activity.guidePrefs.putBoolean(true, "key_is_deleted_drag_and_drop_guide")
    }
}
