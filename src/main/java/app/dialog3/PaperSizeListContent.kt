/*
 * Fills a lazy list with one item per paper size, with no item keys; each item is drawn by
 * PaperSizeItem, which gets the index list, the labels and the shared selection state.
 */
package app.dialog3

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

class PaperSizeListContent(
    val paperSizes: List<String>,
    val selectedIndexState: MutableState<Int?>
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        val indices = paperSizes.indices.toList()
        scope.items(
            indices.size,
            key = null,
            itemContent = PaperSizeItem(indices, paperSizes, selectedIndexState)
        )
    }
}
