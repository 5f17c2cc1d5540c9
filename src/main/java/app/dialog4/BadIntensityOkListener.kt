/*
 * Dialog button handler that posts null on badIntensityPrinterRouterConfirmed; the dialog and
 * button index are ignored.
 */
package app.dialog4

import android.content.DialogInterface
import app.viewmodel2.ChatbotSignals

class BadIntensityOkListener(val viewModel: ChatbotSignals) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        viewModel.badIntensityPrinterRouterConfirmed.postValue(null)
    }
}
