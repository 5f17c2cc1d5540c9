package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.net.Uri
import app.printer.ui.BrowserLauncher
import timeouts.TimeSource
import app.viewmodel2.PrinterFunctionViewModel

class OpenHelpLinkAction(
    private val activity: PrinterFunctionMenuActivity,
    private val item: PrinterFunctionViewModel.UiEvent
) : TimeSource(3) {
    /**
     * Valid only when item is the re-login dialog event. Any other UiEvent makes the cast throw
     * ClassCastException before a browser is launched.
     */
    override fun unsupported() {
        // Extract the URL from the ShowReLoginRenneRiaDialog event
        val url =
            (item as PrinterFunctionViewModel.UiEvent.ShowReLoginRenneRiaDialog).url

        // Create a BrowserLauncher instance for the current activity
        val browser = BrowserLauncher(activity)

        // Launch the URL in a web browser
        browser.launchBrowser(Uri.parse(url))
    }
}
