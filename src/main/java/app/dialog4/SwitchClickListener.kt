/*
 * Dialog button handler whose kind picks the action. Kind 0 casts the target to ChatbotSignals and
 * posts signal32. Any other value casts it to SmartGettingStartNotesDialogFragment and dismisses
 * it. A target that does not match its kind throws ClassCastException on click.
 */
package app.dialog4

import android.content.DialogInterface
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.dialog.SmartGettingStartNotesDialogFragment

class SwitchClickListener(
    private val target: Any,
    private val kind: Int
) : DialogInterface.OnClickListener {
    public override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 0) {
            (target as ChatbotSignals).signal32.postValue(null)
        } else {
            (target as SmartGettingStartNotesDialogFragment).dismiss()
        }
    }
}
