/*
 * View click handler that posts null to signal24 of the given ChatbotSignals each time the view is
 * tapped.
 */
package app.dialog4

import android.view.View
import app.viewmodel2.ChatbotSignals

class WifiSettingsClickListener(private val viewModel: ChatbotSignals) : View.OnClickListener {
    public override fun onClick(view: View) {
        viewModel.signal24.postValue(null)
    }
}
