package app.printer.ui

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Removes the item at [position] from the list, ignoring clicks that come
 * within 2 seconds of the last accepted one.
 */
class DebouncedRemoveClickListener(
    private val currentClickTime: Ref.LongRef,
    private val previousClickTime: Ref.LongRef,
    private val adapter: FunctionListAdapter,
    private val position: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val clickTime = System.currentTimeMillis()
        currentClickTime.element = clickTime
        // Clicks closer than 2000 ms to the last accepted one are dropped. With the last accepted
        // click at 10000, a click at 11500 is ignored and one at 12000 removes. Listeners built
        // with the same LongRefs share this window.
        if (currentClickTime.element - previousClickTime.element >= 2000) {
            previousClickTime.element = currentClickTime.element
            (adapter.functions as MutableList).removeAt(position)
            adapter.notifyItemRemoved(position)
            // This rebinds the rows from position onward so their listeners capture the shifted
            // positions.
            adapter.notifyItemRangeChanged(position, adapter.functions.size)
        }
    }
}
