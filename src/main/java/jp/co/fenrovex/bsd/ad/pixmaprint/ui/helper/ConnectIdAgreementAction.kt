/*
 * Invoked as a callback. Unless the printer's web-service agreement value is 3, it flags Connect
 * ID processing and, when pliAgreementType is 2, starts agreement type 3 through the handler's
 * connector. When the value is 3, it starts the background connection task instead.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper

import printer.Printer

import printer.PrinterDevice

class ConnectIdAgreementAction (
        private val printer: Printer,
        private val handler: FunctionItemClickHandler
): () -> Unit {
    override fun invoke() {
        if ((printer as PrinterDevice).isWebserviceAgreement() != 3) {
            handler.mConnectIdProcessing = true
            if (printer is PrinterDevice) {
                if ((handler.mPrinter as PrinterDevice).pliAgreementType == 2) {
                    handler.mAgreementType = 3
                    handler.mDeviceConnector.startAgreement(3, printer, handler.mDeviceConnectCallback)
                }
            }
        } else {
            handler.startBackgroundTask()
        }
    }
}
