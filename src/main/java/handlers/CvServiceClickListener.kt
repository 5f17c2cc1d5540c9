package handlers

import android.view.View
import app.viewmodel2.PrinterFunctionViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import kotlinx.coroutines.flow.update

/**
 * Kind 0: the service button of the CV area queues the CV service agreement; its answer comes back
 * under "cv_service_on_click".
 */
class CvServiceClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val viewModel = (target as PrinterFunctionMenuActivity).printerFunctionViewModel
                viewModel.uiState.update { it.copy(events = it.events + PrinterFunctionViewModel.UiEvent.ShowCvServiceAgreement) }
            }
        }
    }
}
