package app.transport.cct

import app.viewmodel2.ChatbotSignals as SetupViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * The delegate must be a SelectFragment; anything else throws ClassCastException.
 */
class CctHttpUploader(val delegate: Any) : SetupViewModel.Listener {
    override fun onSetupComplete() {
        val fragment = delegate as SelectFragment
        fragment.mainActivity.printerRepository.connect(fragment.selectedPrinter)
    }
}
