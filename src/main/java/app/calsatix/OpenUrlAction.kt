/*
 * Opens the stored URL in a browser through a BrowserLauncher built from the activity each time
 * the action runs.
 */
package app.calsatix

import android.net.Uri
import app.printer.ui.BrowserLauncher
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

internal class OpenUrlAction(
    private val url: String,
    private val activity: PrinterConnectActivity?
) : () -> Unit {
    override fun invoke() {
        // With a null activity the safe calls skip everything, so the URL is not even parsed into
        // a Uri.
        activity?.let(::BrowserLauncher)?.launchBrowser(Uri.parse(url))
    }
}
