/*
 * View click handler that posts null on phonePrinterActionClicked.
 */
package app.dialog4

import android.view.View
import app.viewmodel2.ChatbotSignals

class PhonePrinterClickListener(val viewModel: ChatbotSignals) : View.OnClickListener {
    override fun onClick(v: View) {
        viewModel.phonePrinterActionClicked.postValue(null)
    }
}
