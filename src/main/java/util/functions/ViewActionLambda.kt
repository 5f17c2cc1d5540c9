/*
 * A no-argument function whose action kind selects. Kind 0 returns target. Kind 1 cancels the
 * download activity's view-model job and finishes it. Kind 2 finishes a non-null
 * PrinterConnectActivity. Any other kind gets SelectFragmentViewModel from the dialog's parent
 * SelectFragment. Kinds 1 and 2 return Unit.
 */
package util.functions

import androidx.lifecycle.ViewModelProvider
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CreativeParkContentsDownloadActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import app.viewmodel2.SelectFragmentViewModel

class ViewActionLambda(val target: Any?, val kind: Int) : () -> Any? {
    override operator fun invoke(): Any? {
        when (kind) {
            0 -> return target
            1 -> {
                with(target as CreativeParkContentsDownloadActivity) {
                    viewModel.job?.cancel(null)
                    finish()
                }
            }
            2 -> {
                (target as PrinterConnectActivity?)?.finish()
            }
            else -> {
                // These casts throw ClassCastException when target or its parent has another type;
                // the view model comes from the parent's scope through its factory.
                val parent = (target as SelectFragment.PrinterConfirmDialog).requireParentFragment() as SelectFragment
                return ViewModelProvider(
                    parent,
                    parent.printerListViewModelFactory
                )[SelectFragmentViewModel::class]
            }
        }
        return Unit
    }
}
