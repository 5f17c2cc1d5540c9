/*
 * Header rows span fragment.pendingPageIndex columns, read fresh on each call, and every other
 * item spans one. A header row is any item whose view type equals the item_header_row layout ID.
 */
package app.printer.select2

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Span size lookup for GridLayoutManager that uses pendingPageIndex for header views.
 */
class HeaderSpanSizeLookup(
    private val adapter: ConcatAdapter,
    private val fragment: SelectFragment
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        return if (adapter.getItemViewType(position) == R.layout.item_header_row) {
            // With pendingPageIndex at 3, a header takes three columns.
            fragment.pendingPageIndex
        } else {
            1
        }
    }
}
