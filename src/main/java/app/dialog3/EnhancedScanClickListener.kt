/*
 * Starts monitoring-notification communication in the view model's scope, publishes the
 * enhanced-scan flag through connected, then dismisses the dialog.
 */
package app.dialog3

import android.os.Bundle
import android.view.View
import androidx.lifecycle.viewModelScope
import app.function.MonitoringNotificationCommunicationUseCase
import app.viewmodel2.PpclMonitoringNotificationCoroutine
import app.viewmodel2.PpclProcessingViewModel
import kotlinx.coroutines.launch

internal class EnhancedScanClickListener(
    private val viewModel: PpclProcessingViewModel,
    private val arguments: Bundle,
    private val fragment: AuthenticationCompleteDialogFragment
) : View.OnClickListener
{
    override fun onClick(v: View) {
        // getBoolean yields false when the key is absent, so connected then receives false.
        val isCalledEnhancedScan = arguments.getBoolean("key_is_called_enhanced_scan")
        MonitoringNotificationCommunicationUseCase().let { monitoring ->
            viewModel.viewModelScope.launch { PpclMonitoringNotificationCoroutine(monitoring).run() }
        }
        // postValue delivers later on the main thread, so observers may see it after dismissal.
        viewModel.connected.postValue(isCalledEnhancedScan)
        fragment.dismiss()
    }
}
