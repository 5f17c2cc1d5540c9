package handlers

import android.view.View
import app.viewmodel2.PrinterFunctionViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import kotlinx.coroutines.flow.update

/**
 * Kind 1: the learn-more button of the CV area queues the page that introduces the CV tools.
 */
class CvLearnMoreClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> {
                val viewModel = (target as PrinterFunctionMenuActivity).printerFunctionViewModel
                viewModel.uiState.update { it.copy(events = it.events + PrinterFunctionViewModel.UiEvent.OpenAboutMidaNixPage) }
            }
        }
    }
}
