/*
 * Suspends while collecting the presenter's event flow into a UiStateCollector; the activity's
 * presenter must be a non-null SetupWizardPresenter.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.printer.select3.SetupWizardPresenter
import app.printer.select3.SetupWizardPresenter.ViewEvent

class ObserveStateJob(private val activity: SetupActivity) {
    suspend fun observeState() {
        (activity.presenter!! as SetupWizardPresenter).events.collect(
            UiStateCollector<List<ViewEvent>>(activity)
        )
    }
}
