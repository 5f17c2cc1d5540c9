@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dialog3

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Recomposes the paper size dialog with the arguments it was first called with
class PaperSizeDialogContent(
    val paperSizes: List<String>,
    val selectedIndex: Int?,
    val onOk: (Int?) -> Unit,
    val changed: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) {
        // The changed flags captured at construction are reused with the lowest bit set. The
        // incoming force value is not used.
        PaperSizeDialog.content(paperSizes, selectedIndex, onOk, composer, updateChangedFlags(changed or 1))
    }
}
