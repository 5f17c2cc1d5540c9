/*
 * Runnable that picks its work from handlerIndex and casts connectionHolder to match it, so the
 * wrong holder type makes the cast throw. Index 0 reports a ConnectTask's printer to its listener,
 * which must be non-null. Any other index drives a SetupWizardPresenter's view. It shows the setup
 * step, then a message built from ServerUrls.otherConnectUrl with the OS version and a model
 * value, and last the setup option for the presenter's target SSID and auto-setup flag.
 */
package app.printer3

import app.net.NetUtils
import app.printer.notify.ServerUrls
import app.printer.select3.SetupWizardPresenter

class ConnectionUrlTask(
    val handlerIndex: Int,
    val connectionHolder: Any,
) : Runnable {
    override fun run() {
        when (handlerIndex) {
            0 -> {
                val connectTask = connectionHolder as PrinterUpdater.ConnectTask
                val verificationListener = connectTask.listener!!
                verificationListener.onPrinterConnected(connectTask.printer)
            }
            else -> {
                val setupWizardPresenter = connectionHolder as SetupWizardPresenter
                val view = setupWizardPresenter.view
                view!!.showSetupStep()
                // A null, empty or blank printerModel (for example "   ") takes the else branch,
                // which formats the same URL with the literal model "Unknown".
                if (setupWizardPresenter.printerModel != null &&
                    setupWizardPresenter.printerModel!!.isNotEmpty() &&
                    !setupWizardPresenter.printerModel!!.isBlank()
                ) {
                    val modelUrl = setupWizardPresenter.printerModel?.let { model ->
                        val osVersion = ServerUrls.getOsVersion()
                        // Takes the value NetUtils.extractValue returns for key "MDL" and escapes
                        // spaces and slashes, so an extracted "A B/C" becomes "A%20B%2FC" before
                        // it is put into the URL.
                        val validModel = NetUtils.extractValue(model, "MDL")
                            .replace(" ", "%20", false)
                            .replace("/", "%2F", false)

                        String.format(ServerUrls.otherConnectUrl, osVersion, validModel)
                    }
                    if (modelUrl != null) {
                        setupWizardPresenter.view!!.showSetupMessage(modelUrl)
                    }
                } else {
                    val errorMessage = String.format(
                        ServerUrls.otherConnectUrl,
                        ServerUrls.getOsVersion(),
                        "Unknown",
                    )
                    setupWizardPresenter.view!!.showSetupMessage(errorMessage)
                }
                // Runs after either message branch, so the option step always follows the message.
                setupWizardPresenter.view!!.showSetupOption(
                    3,
                    0,
                    setupWizardPresenter.targetSsid,
                    setupWizardPresenter.isAutoSetup,
                )
            }
        }
    }
}
