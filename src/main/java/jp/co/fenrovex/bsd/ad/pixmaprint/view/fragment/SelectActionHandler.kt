package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

import app.printer.select2.SelectNavigationRunnable

class SelectActionHandler(val fragment: SelectFragment) {

    /** Posts [flag] to the view model's action flag live data. */
    fun postFlag(flag: Boolean?) {
        // postValue can be called from any thread, and observers see the value later on the main
        // thread.
        fragment.printerListViewModel.actionFlag.postValue(flag)
    }

    fun runPendingUpdate() {
        fragment.refreshPrinterState()
    }

    fun refreshList() {
        fragment.refreshPrinterStatus()
    }

    /** Dismisses the dialog of the current dialog fragment, if any, and clears the reference. */
    fun dismissDialog() {
        val timer = fragment.uiTimer
        if (timer != null) {
            timer.dialog?.dismiss()
            // With no timer set, nothing is dismissed or cleared.
            fragment.uiTimer = null
        }
    }

    fun finishSelection() {
        fragment.refreshPrinterStatus()
        fragment.refreshOnUiThread()
        // When called off the UI thread, this navigation may run after the device search below has
        // started.
        fragment.mainActivity.runOnUiThread(SelectNavigationRunnable(fragment, 0))
        SelectFragment.startDeviceSearch(fragment)
    }

    /** The search resolved a printer: the setup progress gives way to the registration's dialogs. */
    fun onSearchSucceeded() {
        fragment.mainActivity.runOnUiThread { fragment.dismissSetupProgressDialog() }
    }

    /** The search found no printer it could reach, by host lookup or (with [fallback]) by SNMP and UDP. */
    fun onSearchFailed(fallback: Boolean) {
        fragment.mainActivity.runOnUiThread {
            fragment.dismissSetupProgressDialog()
            fragment.showRetryDialog(false)
        }
    }

    fun onSearchTimeout() {
        onSearchFailed(false)
    }

    fun resetSelection() {
        fragment.refreshOnUiThread()
        fragment.showRetryDialog(true)
    }
}
