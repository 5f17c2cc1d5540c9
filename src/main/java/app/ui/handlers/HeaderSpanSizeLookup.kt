/*
 * Makes header rows span the full grid width while every other item takes one column.
 */
package app.ui.handlers

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class HeaderSpanSizeLookup(
    private val adapter: ConcatAdapter,
    private val spanCount: Int
) : GridLayoutManager.SpanSizeLookup() {
    /**
     * ヘッダー項目の横幅（Span数）
     */
    override fun getSpanSize(position: Int): Int {
        // View types are layout ids here; with spanCount 3 a header takes 3 spans and any other
        // item 1.
        return if (adapter.getItemViewType(position) == R.layout.list_select_header) {
            spanCount
        } else {
            1
        }
    }
}
