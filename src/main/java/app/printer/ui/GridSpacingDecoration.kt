/*
 * Gives grid cards an even 16dp gutter and spaces button rows by setting item offsets from the
 * view holder type and the item's column. The column is the adapter position modulo spanCount, so
 * spanCount must be above zero.
 */
package app.printer.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid item spacing in pixels. Applied based on spanCount.
 */
class GridSpacingDecoration(
    val context: Context,
    val spanCount: Int
) : RecyclerView.ItemDecoration() {

    val startsLeft: Boolean = true

    /**
     * Adjust grid item spacing by the type of the item's view holder.
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        var spacing = 0
        var leftSpacing = 0
        var topSpacing = 0
        var rightSpacing = 0
        var bottomSpacing = 0

        spacing = UiUtils.dpToPx(16, context)

        val itemPosition = parent.getChildAdapterPosition(view)
        val spanIndex = itemPosition % spanCount

        val viewHolder = parent.findContainingViewHolder(view)

        // Example with spacing 48 px and spanCount 2: column 0 gets left 48 and right 24, and
        // column 1 gets left 24 and right 48, so the inner and outer gaps are both 48. Only the
        // first row gets top spacing.
        if (viewHolder is CardViewHolder) {
            if (startsLeft) {
                leftSpacing = spacing - spanIndex * spacing / spanCount
                rightSpacing = (spanIndex + 1) * spacing / spanCount
                topSpacing = if (itemPosition < spanCount) spacing else 0
                bottomSpacing = spacing

            } else {
                leftSpacing = spanIndex * spacing / spanCount
                rightSpacing = spacing - (spanIndex + 1) * spacing / spanCount
                topSpacing = if (itemPosition >= spanCount) spacing else 0
                bottomSpacing = 0

            }

        } else if (viewHolder is ButtonViewHolder) {
            leftSpacing = spacing
            topSpacing = UiUtils.dpToPx(8, context)
            rightSpacing = spacing
            bottomSpacing = UiUtils.dpToPx(48, context)

        }

        // Holders of any other type keep all-zero offsets.
        try {
            outRect.set(leftSpacing, topSpacing, rightSpacing, bottomSpacing);
        } catch (e:Exception) {
            e.message
        }
    }
}
