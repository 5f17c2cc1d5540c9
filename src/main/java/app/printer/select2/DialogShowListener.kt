/*
 * Wires the reconnect guide dialog's controls once it is shown. The next and cancel buttons get
 * listeners bound to the dialog, and the checkbox's listener receives the next button.
 */
package app.printer.select2

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class DialogShowListener(
    private val view: View,
    private val fragment: SelectFragment,
    private val bytes: ByteArray,
    private val count: Int,
    private val flag: Boolean
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        val fragment = fragment
        val nextButton = view.findViewById<View?>(R.id.button_next)
        nextButton?.setOnClickListener(ReconnectGuideNextListener(dialogInterface, fragment))
        val cancelButton = view.findViewById<View?>(R.id.button_cancel)
        // bytes, count and flag are used only by the cancel listener.
        cancelButton?.setOnClickListener(ReconnectGuideCancelListener(dialogInterface, bytes, count, flag, fragment))
        // Unlike the buttons, the checkbox must exist, because a null lookup result fails the cast
        // to CheckBox.
        val checkbox = view.findViewById<View?>(R.id.reconnect_checkbox) as CheckBox
        checkbox.setOnCheckedChangeListener(EnableOnCheckedListener(nextButton))
    }
}
