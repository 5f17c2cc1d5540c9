/*
 * Dialog button handler that posts null to signal06 on every click, whatever dialog or button
 * index it receives.
 */
package app.dialog4

import android.content.DialogInterface
import app.viewmodel2.ChatbotSignals

public class ConfirmClickListener(
    private val viewModel: ChatbotSignals
) : DialogInterface.OnClickListener {

    public override fun onClick(dialog: DialogInterface?, which: Int) {
        viewModel.signal06.postValue(null)
    }
}
