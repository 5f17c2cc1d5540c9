/*
 * Routes an invocation by kind: 2 skips the setup step through the SetupActivity presenter, 3
 * passes a Boolean to startRenneRiaLogin, and other kinds select the SelectFragment's printer in
 * its printer list view model.
 */
package androidx.room

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import app.viewmodel2.CpcNavigationViewModel

// Runs one of several merged callback bodies, picked by kind.
class SetupViewModelCallback(val target: Any?, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when(this.kind) {
            2 -> {
                val v = value as Void?
                val key = SetupActivity.CLASS_NAME_KEY
                val activity = this.target as SetupActivity
                // presenter!! throws NullPointerException when the activity has no presenter.
                val controller = activity.presenter!!
                controller.onSkip()
                return Unit
            }
            3 -> {
                val booleanValue = value as Boolean
                val viewModel = this.target as CpcNavigationViewModel
                viewModel.startRenneRiaLogin(booleanValue)
                return Unit
            }
            else -> {
                val v = value as Void?
                val fragment = target as SelectFragment
                val printer = fragment.printer
                // With no printer on the fragment, nothing is selected, and the call still returns
                // Unit.
                if (printer != null) {
                    fragment.printerListViewModel.selectPrinter(printer)
                }
                return Unit
            }
        }
    }
}
