package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

/**
 * The scan screen's connect result: once the printer is reached (0), the scanning screen opens
 * for the printer selected at that time; any other result stops there.
 */
class LoadingStateBinding(private val activity: ScannerMainActivity) : PrinterConnectActivity.ConnectResultCallback {
    override fun onConnectResult(result: Int) {
        if (result == 0) {
            activity.openScanningScreen(activity.printer)
        }
    }
}
